/*
 * Stand-in for the SDK maker's servers, which can't be had here: the dispatcher that hands an app its configuration
 * (GET <base>/v5.4.2/<appId>) and takes the analytics reports (POST <base>/v5.4.2/event/<appId> and
 * /v5.4.2/adrequest-adn/<appId>), and the perf ad server (GET <base>?rt=..&s=<placement>&w=..&h=..) with the VAST
 * documents, images, media and tracking URLs its ads name. One small HTTP server on localhost, started by the example
 * host app and the tests; it answers from the data files beside this one and keeps every request it received.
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
    private final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
    private volatile boolean stopped;
    private final File dataDir;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** The number of analytics reports (POSTs) to answer with a server error before taking them again. */
    public final java.util.concurrent.atomic.AtomicInteger failingPosts = new java.util.concurrent.atomic.AtomicInteger();

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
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
        System.setProperty("bluestack.adserver", server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        stopped = true;
        server.stop(0);
        executor.shutdown();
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
            String query = exchange.getRequestURI().getRawQuery();
            if (segments.length == 2 && segments[0].matches("v[0-9.]+") && "GET".equals(exchange.getRequestMethod())) {
                answerConfig(exchange, segments[1]);
            } else if (segments.length == 3 && "POST".equals(exchange.getRequestMethod())) {
                if (failingPosts.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                    send(exchange, 500, "text/plain", "failing as told");
                    return;
                }
                // analytics reports: kept, and answered with the resync intervals the SDK reads (-1: send at once)
                exchange.getResponseHeaders().add("Event-Rsync-Interval", "-1");
                exchange.getResponseHeaders().add("Adrequest-Rsync-Interval", "-1");
                send(exchange, 200, "application/json", "{}");
            } else if (path.equals("/") && query != null) {
                answerAd(exchange, parseQuery(query));
            } else if (segments[0].equals("vast") && segments.length == 2) {
                send(exchange, 200, "application/xml", fill(readData("vast/" + segments[1] + ".xml"), null));
            } else if (segments[0].equals("img")) {
                sendBytes(exchange, "image/png", PNG);
            } else if (segments[0].equals("media")) {
                // a video still on its way: the player waits for its bytes, as it would on a slow network
                while (!stopped) {
                    Thread.sleep(20);
                }
                exchange.close();
            } else if (segments[0].equals("track") || segments[0].equals("click")) {
                send(exchange, 200, "text/plain", "");
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    // the dispatcher: the configuration held for the app id, valid for an hour
    private void answerConfig(HttpExchange exchange, String appId) throws Exception {
        JSONObject config = null;
        // dispatcher*.json: an app's placements may be spread over several files
        for (JSONObject configs : readAll("dispatcher")) {
            JSONObject part = configs.optJSONObject(appId);
            if (part == null) {
                continue;
            }
            if (config == null) {
                config = part;
            } else {
                for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!config.has(key)) {
                        config.put(key, part.get(key)); // the app's settings may be in a later file
                    }
                }
                for (int i = 0; i < part.getJSONArray("placements").length(); i++) {
                    config.getJSONArray("placements").put(part.getJSONArray("placements").get(i));
                }
                for (java.util.Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!config.has(key)) {
                        config.put(key, part.get(key));
                    }
                }
            }
        }
        if (config == null) {
            send(exchange, 404, "application/json", "{\"error\":\"unknown app id\"}");
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().add("Expires", format.format(new Date(System.currentTimeMillis() + 3600_000L)));
        send(exchange, 200, "application/json", config.toString());
    }

    // the perf ad server: the ad held for the placement "s", filled in with the request's values; no fill otherwise
    private void answerAd(HttpExchange exchange, java.util.Map<String, String> query) throws Exception {
        JSONObject ad = null;
        for (JSONObject ads : readAll("ads")) {
            if (ad == null) {
                ad = ads.optJSONObject(String.valueOf(query.get("s")));
            }
        }
        if (ad == null) {
            send(exchange, 200, "application/json", "{\"error\":\"no ad\"}");
            return;
        }
        Thread.sleep(ad.optLong("delay")); // an ad entry may answer late ("delay" in ms)
        send(exchange, 200, "application/json", fill(ad.toString(), query));
    }

    private String fill(String template, java.util.Map<String, String> query) {
        String text = template.replace("{base}", baseUrl());
        if (query != null) {
            for (String key : new String[]{"s", "w", "h", "rt"}) {
                String value = query.get(key);
                text = text.replace("{" + key + "}", value != null ? value : "0");
            }
        }
        return text;
    }

    private static java.util.Map<String, String> parseQuery(String query) throws IOException {
        java.util.Map<String, String> values = new java.util.HashMap<>();
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                values.put(java.net.URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return values;
    }

    // a blank 1x1 picture for the icons, covers and badges the ads name
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    // every data file whose name starts with prefix and ends in .json
    private List<JSONObject> readAll(String prefix) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        String[] names = dataDir.list((dir, name) -> name.startsWith(prefix) && name.endsWith(".json"));
        // the plain file first (dispatcher.json holds the app's settings), then the others in name order
        java.util.Arrays.sort(names, java.util.Comparator.comparing((String n) -> !n.equals(prefix + ".json")).thenComparing(n -> n));
        for (String name : names) {
            all.add(new JSONObject(readData(name)));
        }
        return all;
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
