/*
 * Opens HTTP or HTTPS connections for a URL string after putting it into valid URI form.
 * openConnection rejects strings that fail the decoding check and tries encodeUrl, keeping the raw
 * string if that fails. It then sets the User-Agent header and 5-second timeouts, and gives HTTPS
 * connections a TlsSocketFactory. encodeUrl parses the string directly as a URI when it can, and
 * otherwise rebuilds it from URL parts through toUri.
 */
package com.soltebex.sdk.perf.util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpUtils {
    public static HttpURLConnection openConnection(String urlString) {
        try {
            if (isImproperlyEncoded(urlString)) throw new IllegalArgumentException("URL is improperly encoded ");
            try {
                // If encoding fails, urlString keeps its original value and the URL constructor
                // below decides whether it is usable.
                urlString = encodeUrl(urlString);
            } catch (Exception e) {
                //This will capture the UnsupportedEncodingException,MalformedURLException and URISyntaxException
            }
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            // Both timeouts are in milliseconds, so a stalled connect or read fails after 5
            // seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection instanceof javax.net.ssl.HttpsURLConnection) {
                javax.net.ssl.HttpsURLConnection httpsConnection = (javax.net.ssl.HttpsURLConnection) connection;
                TlsSocketFactory socketFactory = new TlsSocketFactory();
                httpsConnection.setSSLSocketFactory(socketFactory);
            }
            return connection;
        } catch (Throwable throwable) {
            // Checked exceptions such as MalformedURLException or IOException escape unwrapped,
            // although the method declares none.
            throw sneakyThrow(throwable);
        }
    }

    public static String encodeUrl(String urlString) throws UnsupportedEncodingException, MalformedURLException, URISyntaxException {
        if (isImproperlyEncoded(urlString)) {
            throw new UnsupportedEncodingException("URL is improperly encoded ");
        } else {
            Object uri;
            // For example, a space in the path makes new URI fail, so toUri rebuilds it, and the
            // multi-argument URI constructor quotes the space as %20.
            if (isInvalidUri(urlString)) {
                uri = toUri(urlString);
            } else {
                uri = new URI(urlString);
            }

            return ((URI) uri).toURL().toString();
        }
    }

    static boolean isImproperlyEncoded(String urlString) {
        boolean improperlyEncoded = false;

        try {
            URLDecoder.decode(urlString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            improperlyEncoded = true;
        }

        return improperlyEncoded;
    }

    static boolean isInvalidUri(String urlString) {
        try {
            new URI(urlString);
            return false;
        } catch (URISyntaxException e) {
            return true;
        }
    }

    static URI toUri(String urlString) throws MalformedURLException, URISyntaxException {
        URL urlObject = new URL(urlString);
        URI uri = new URI(urlObject.getProtocol(), urlObject.getUserInfo(), urlObject.getHost(), urlObject.getPort(), urlObject.getPath(), urlObject.getQuery(), urlObject.getRef());
        return uri;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type lets callers write throw sneakyThrow(...); the cast is erased, so the
        // original throwable is thrown as is and nothing is ever returned.
        throw (T) thrown;
    }
}
