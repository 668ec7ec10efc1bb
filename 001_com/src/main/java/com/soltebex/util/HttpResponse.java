/*
 * Immutable holder for an HTTP status code, a response body and one header value, where expires is
 * null when that header was absent.
 */
package com.soltebex.util;

public class HttpResponse {
	
	private int responseCode = 0;
	
	private String body = null;
	
	private String expires = null;

	public HttpResponse(int responseCode, String responseBody, String expires) {
		super();
		this.responseCode = responseCode;
		this.body = responseBody;
		this.expires = expires;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getBody() {
		return body;
	}

	public String getExpires() {
		return expires;
	}

	@Override
	public String toString() {
		return "ResponseObject [responseCode=" + responseCode
				+ ", responseBody=" + body + ", expires=" + expires
				+ "]";
	}
}
