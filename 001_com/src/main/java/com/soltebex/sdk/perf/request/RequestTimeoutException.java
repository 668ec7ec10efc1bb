package com.soltebex.sdk.perf.request;

/**
 * Checked exception of a timed-out request, with an optional cause.
 */
public class RequestTimeoutException extends Exception {

    public RequestTimeoutException(String message) {
        super(message);
    }

    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
