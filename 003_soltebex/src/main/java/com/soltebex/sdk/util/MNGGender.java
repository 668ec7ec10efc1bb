/*
 * Pairs each gender constant with the one-letter code that getGender returns.
 */
package com.soltebex.sdk.util;

public enum MNGGender {
	MALE("m"), FEMALE("f");

	private String mGender;

	private MNGGender(String gender) {
		this.mGender = gender;
	}

	public String getGender() {
		return mGender;
	}
}
