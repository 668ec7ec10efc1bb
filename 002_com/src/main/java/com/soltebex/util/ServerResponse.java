package com.soltebex.util;

/**
 * Holds an HTTP reply's status code, body and expires text; AnalyticsSender parses expires as a
 * long interval.
 */
public class ServerResponse {
  private int code;
  private String body;
  private String expires;

  public ServerResponse(int code, String body, String expires) {
    this.code = code;
    this.body = body;
    this.expires = expires;
  }

  public int getCode() {
    return this.code;
  }

  public String getBody() {
    return this.body;
  }

  public String getExpires() {
    return expires;
  }

  /**
   * Used for logging only; the body is included in full.
   */
  @Override
  public String toString() {
    return "ResponseObject [responseCode=" + code + ", responseBody=" + body + ", expires="
        + expires + "]";
  }
}
