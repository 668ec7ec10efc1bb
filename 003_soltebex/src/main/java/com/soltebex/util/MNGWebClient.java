/*
 * Sends HTTP GET or POST requests with caller-supplied headers, reads the whole body through
 * readStream, and packs the status code, body and one response header into a ResponseObject. Both
 * methods apply every header from the map, read the body before asking for the status code, and
 * disconnect in a finally block. Exceptions from the connection propagate to the caller.
 */
package com.soltebex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MNGWebClient {

	private static final String TAG =MNGWebClient.class.getSimpleName();


	public static ResponseObject executeHttpGet(String url,HashMap<String,String> mngHeader) throws IOException, Exception {

		String expiresDate="";
		String result="";
		// Any failure before the ResponseObject is built throws out of the method, so this start
		// value is always replaced by the server's code.
		int responseCode = 400;
		HttpURLConnection con = null;
		try {
			URL _url = new URL(url);
			con = (HttpURLConnection) _url.openConnection();
			for (Map.Entry<String, String> entry : mngHeader.entrySet())
			{
				String cle = entry.getKey();
				String valeur = entry.getValue();
				con.setRequestProperty(cle , valeur);
			}

			// HttpURLConnection throws from getInputStream for error status codes, so only
			// successful responses reach the lines below.
			result=readStream(con.getInputStream());
			responseCode = con.getResponseCode();
			expiresDate =con.getHeaderField("Expires");
			// A body that MNGUtils.isJSONValid rejects is returned as an empty string.
			if(!MNGUtils.isJSONValid(result))
				result="";

			MNGDebugLog.d(TAG,"Expires date :"+expiresDate);
			MNGDebugLog.d(TAG,"Response code :"+responseCode);
			MNGDebugLog.d(TAG,"Response body :"+result);


		} finally {
			con.disconnect();
		}
		return new ResponseObject(responseCode, result,expiresDate);
	}


	public static ResponseObject executeHttpPost(String url,HashMap<String,String> mngHeader,String mngPost,String dateKey) throws IOException, Exception {
		String sendTime="";
		String result="";
		int responseCode = 400;
		HttpURLConnection con = null;
		try {
			URL _url = new URL(url);
			con = (HttpURLConnection) _url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			// Only the connect phase is limited, to 15 seconds; no read timeout is set.
			con.setConnectTimeout(15000);

			for (Map.Entry<String, String> entry : mngHeader.entrySet())
			{
				String cle = entry.getKey();
				String valeur = entry.getValue();
				con.setRequestProperty(cle, valeur);
			}

			// Set after the caller's headers, so it replaces any Content-Type they supplied.
			con.setRequestProperty("Content-Type", "application/json");

			// getBytes with no argument encodes with the platform default charset.
			byte[] postDataBytes = mngPost.getBytes();
			con.getOutputStream().write(postDataBytes);

			result=readStream(con.getInputStream());

			responseCode = con.getResponseCode();
			// The header named by dateKey goes into the expires slot of ResponseObject; unlike
			// GET, the body is not checked for JSON.
			sendTime =con.getHeaderField(dateKey);
			MNGDebugLog.d(TAG,"Send delay :"+sendTime);
			MNGDebugLog.d(TAG,"Response code :"+responseCode);
			MNGDebugLog.d(TAG,"Response body :"+result);

		} finally {
			con.disconnect();
		}
		return new ResponseObject(responseCode, result,sendTime);
	}


	public static class ResponseObject {
		private int responseCode;
		private String responseBody;
		private String expires;

		public ResponseObject(){}


		public ResponseObject(int responsecode, String responseBody,
				String expires) {
			this.responseCode = responsecode;
			this.responseBody = responseBody;
			this.expires = expires;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(int responseCode) {
			this.responseCode = responseCode;
		}

		public String getResponseBody() {
			return responseBody;
		}

		public void setResponseBody(String responseBody) {
			this.responseBody = responseBody;
		}

		public String getExpires() {
			return expires;
		}

		public void setExpires(String expires) {
			this.expires = expires;
		}

		public String toString(){
			return "ResponseObject [responseCode=" + responseCode + ", responseBody="
					+ responseBody + ", expires=" + expires + "]";
		}
	}

	/**
	 * Lines are joined without their line breaks, e.g. "a\nb" becomes "ab"; on a read error the
	 * stack trace is printed and the text read so far is returned.
	 */
	private static  String readStream(InputStream in) {
		BufferedReader reader = null;
		String responseBody = "";
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				responseBody += line;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return responseBody;
	}

}
