/*
 * Stand-in for the SDK maker's servers, which can't be had here: the dispatcher that hands an app its configuration
 * (GET <base>/v5.4.2/<appId>). One small HTTP server on localhost, started by the example host app and the tests;
 * it answers from the data files beside this one and keeps every request it received.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StandInServer {

    /** A request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "");
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port of this machine, answering from the data files in dataDir. */
    public static StandInServer start(File dataDir) throws IOException {
        return new StandInServer(dataDir);
    }

    /** Starts the server and points the SDK's dispatcher setting at it. */
    public static StandInServer startForSdk() throws IOException {
        StandInServer server = start(new File("stubs/standin"));
        System.setProperty("bluestack.dispatcher", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
        String[] segments = path.substring(1).split("/");
        try {
            if (segments.length == 2 && segments[0].startsWith("v") && "GET".equals(exchange.getRequestMethod())) {
                answerConfig(exchange, segments[1]);
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    // the dispatcher: the configuration held for the app id, valid for an hour
    private void answerConfig(HttpExchange exchange, String appId) throws Exception {
        JSONObject configs = new JSONObject(readData("dispatcher.json"));
        JSONObject config = configs.optJSONObject(appId);
        if (config == null) {
            send(exchange, 404, "application/json", "{\"error\":\"unknown app id\"}");
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("Expires", format.format(new Date(System.currentTimeMillis() + 3600_000L)));
        send(exchange, 200, "application/json", config.toString());
    }

    private String readData(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
