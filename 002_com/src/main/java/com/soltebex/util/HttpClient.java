/*
 * Performs blocking HTTP GET and POST requests and returns the status code, the body text and one
 * chosen header as a ServerResponse. Both paths open the connection, attach the given headers,
 * read the whole body through readStream, then read the status and header. They disconnect in a
 * finally block whether the call returns or throws. HTTPS connections get a TlsSocketFactory. With
 * HttpURLConnection, getInputStream throws an IOException for statuses of 400 and above, so the
 * caller sees an exception rather than a response for those.
 */
package com.soltebex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.soltebex.sdk.perf.util.TlsSocketFactory;

public class HttpClient {

   
    public static ServerResponse get(String urlString, HashMap<String, String> headers) throws IOException {
        HttpURLConnection connection = null;
        InputStream is = null;

        try {
            URL url = new URL(urlString);
            if (urlString.startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
                HttpsURLConnection sslConnection = ((HttpsURLConnection)connection);
                // Only the connect timeout is set, at 5 seconds; the read timeout stays at the
                // connection default.
                connection.setConnectTimeout(5000);
                sslConnection.setSSLSocketFactory(new TlsSocketFactory());
            } else {
                connection  = (HttpURLConnection) url.openConnection();
                connection .setConnectTimeout(5000);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection .setRequestProperty(header.getKey(), header.getValue());
                }
            }
            is = connection.getInputStream();
            String body = readStream(is);
            int code = connection.getResponseCode();
            String expires = connection.getHeaderField("Expires");
            return new ServerResponse(code, body, expires);
        } finally {
            if (connection  != null) {
                connection .disconnect();
            }
        }
    }

    public static ServerResponse post(String urlString, HashMap<String, String> headers, String body, String headerExpires) throws IOException {
        HttpsURLConnection connection = null;
        HttpsURLConnection sslConnection = null;

        InputStream is = null;
        try {
            // The cast requires an https URL; a plain http URL fails here with a
            // ClassCastException.
            connection = (HttpsURLConnection) new URL(urlString).openConnection();
            sslConnection = connection;
            sslConnection.setSSLSocketFactory(new TlsSocketFactory());

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // POST allows 15 seconds to connect, three times the GET limit.
            connection.setConnectTimeout(15000);

            // Unlike get, headers must not be null here.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // This is set after the caller's headers, so it overrides any Content-Type they
            // passed.
            connection.setRequestProperty("Content-Type", "application/json");

            // The body is encoded with the platform default charset.
            byte[] outputBytes = body.getBytes();
            OutputStream os = connection.getOutputStream();
            os.write(outputBytes);

            is = connection.getInputStream();
            String serverBody = readStream(is);
            int code = connection.getResponseCode();
            // The caller names which response header to return; for example, AnalyticsManager asks
            // for "Adrequest-Rsync-Interval", while get always reads "Expires".
            String expires = sslConnection.getHeaderField(headerExpires);

            return new ServerResponse(code, serverBody, expires);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String read;
            while ((read = br.readLine()) != null) {
                // A newline follows every line, including the last, so a body "ok" comes back as
                // "ok\n", and an empty body gives an empty string.
                sb.append(read).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
