package com.soltebex.sdk.perf.vast.util;

/**
 * VAST error codes sent through the [ERRORCODE] macro of the error trackers
 */
public enum VastErrorCode {
	/**
	 * Each code is the text that replaces the macro, as it stands.
	 */
	VAST_PARSING_ERROR("100"),
	VAST_WRAPPER_TIMEOUT_ERROR("301"),
	VAST_NO_ADS_RESPONSE_ERROR("303"),
	VAST_LINEAR_AD_ERROR("400"),
	VAST_UNDEFINED_ERROR("900");

	private final String code;

	VastErrorCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
