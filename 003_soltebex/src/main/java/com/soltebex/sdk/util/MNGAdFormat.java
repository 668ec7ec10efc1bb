/*
 * Associates each ad format constant with the lowercase label that getFormat returns.
 */
package com.soltebex.sdk.util;

public enum MNGAdFormat {
	HTML("html"), IMAGE("image"), VIDEO("video"), VAST("vast");

	private String mFormat;
	private MNGAdFormat(String format) {
		mFormat= format;
	}
	
	public String getFormat() {
		return mFormat;
	}
}
