/*
 * Sends blocking HTTP GET and JSON POST requests and returns the status code, the body text and
 * one response header as an HttpResponse. Each method rebuilds the caller's headers through
 * HeaderFilter.filter, opens a connection, sets a TlsSocketFactory when the URL starts with
 * "https", and applies the headers. It then reads the body with readStream before reading the
 * status code. Once assigned, the connection is disconnected in a finally block whether the
 * request succeeds or throws.
 */
package com.soltebex.util;

import com.zalnelia.bluestack.http.HeaderFilter;
import com.soltebex.sdk.perf.util.TlsSocketFactory;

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

public abstract class HttpRequests {

	private final static String TAG = HttpRequests.class.getSimpleName();

	/**
	 * Uses the connection's default GET method with a 5-second connect timeout; getInputStream
	 * throws IOException for error statuses, so a 404 reply surfaces as an exception rather than
	 * as an HttpResponse with code 404.
	 */
	public static HttpResponse doGet(String url, HashMap<String, String> headers) throws IOException {
		HttpURLConnection urlConnection = null;
		try {
			// The filtered result is copied into a fresh map, and the loop below applies only
			// those entries.
			headers = new HashMap(HeaderFilter.filter((Map) headers));
			HashMap<String, String> requestHeader = new HashMap<String, String>(headers);
			URL urlToRequest = new URL(url);
			if (url.startsWith("https")) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) urlToRequest.openConnection();
				httpsConnection.setConnectTimeout(5000);
				httpsConnection.setSSLSocketFactory(new TlsSocketFactory());
				urlConnection = httpsConnection;
			} else {
				urlConnection = (HttpURLConnection) urlToRequest.openConnection();
				urlConnection.setConnectTimeout(5000);
			}
			for (Map.Entry<String, String> value : requestHeader.entrySet()) {
				urlConnection.setRequestProperty(value.getKey(), value.getValue());
			}
			// getInputStream sends the request, so the status code read next is already available.
			String response = readStream(urlConnection.getInputStream());
			int code = urlConnection.getResponseCode();
			// Null when the server sends no Expires header.
			String expires = urlConnection.getHeaderField("Expires");
			return new HttpResponse(code, response, expires);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
	
	/**
	 * postHeaderExpires is the name of the response header to return, not a value; the connect
	 * timeout is 15 seconds here, not 5.
	 */
	public static HttpResponse doPost(String url, HashMap<String, String> headers, String jsonToPost, String postHeaderExpires) throws IOException {
		HttpURLConnection urlConnection = null;
		try {
			headers = new HashMap(HeaderFilter.filter((Map) headers));
			HashMap<String, String> requestHeader = new HashMap<String, String>(headers);
		    URL urlToRequest = new URL(url);
			HttpURLConnection httpsConnection = (HttpURLConnection) urlToRequest.openConnection();
			if (url.startsWith("https")) ((HttpsURLConnection) httpsConnection).setSSLSocketFactory(new TlsSocketFactory());

			urlConnection = httpsConnection;
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setConnectTimeout(15000);
			for (Map.Entry<String, String> value : requestHeader.entrySet()) {
				urlConnection.setRequestProperty(value.getKey(), value.getValue());
			}
			for (Map.Entry<String, String> value : requestHeader.entrySet()) {
				urlConnection.setRequestProperty(value.getKey(), value.getValue());
			}
		    // Set after the caller's headers, so it replaces any Content-Type they supplied.
		    urlConnection.setRequestProperty("Content-Type", "application/json");
	    	// getBytes() encodes with the platform default charset.
	    	byte[] requestBody = jsonToPost.getBytes();
		    OutputStream os = urlConnection.getOutputStream();
		    os.write(requestBody); 
			String response = readStream(urlConnection.getInputStream());
			int code = urlConnection.getResponseCode();
			String expires = urlConnection.getHeaderField(postHeaderExpires);
			return new HttpResponse(code, response, expires);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Appends "\n" after every line, so "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
	 * Closing the reader also closes the stream.
	 */
	private static String readStream(InputStream inputStream) throws IOException {
		MNGDebugLog.d(TAG, "Start reading data from stream");
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		MNGDebugLog.d(TAG, "Finish reading data from stream");
		return builder.toString();
	}
}
