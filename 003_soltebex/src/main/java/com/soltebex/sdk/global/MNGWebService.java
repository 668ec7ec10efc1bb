package com.soltebex.sdk.global;

/**
 * Compile-time constants: callers inline these values, so changing one means recompiling them.
 */
public class MNGWebService {
	
	/** The connection timeout. */
	public static final int CONNECTION_TIMEOUT = 5000;

	/** The socket timeout. */
	public static final int SOCKET_TIMEOUT = 5000;

	/** The base url. */
	public static final String BASE_URL = "https://mobile.adservice.example/";
}
