/*
 * Checked exception for ad request failures. Its message is one of four fixed strings that serve
 * as failure codes, and the request classes attach the underlying cause where one exists.
 */
package com.soltebex.sdk;

public class MNGRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final String SERVER_ERROR = "Server error";
    public static final String NETWORK_ERROR = "Network error";
    public static final String NO_FILL = "No fill";
    public static final String INTERNAL_ERROR = "Internal error";


    public MNGRequestException() {
        super();
    }

    public MNGRequestException(String detailMessage) {
        super(detailMessage);
    }

    public MNGRequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
