/*
 * Maps each click type constant to the lowercase string that getType returns, such as "inapp".
 */
package com.soltebex.sdk.util;

public enum MNGAdClickType {
	EXTERNAL("external"), INAPP("inapp");

	private String mType;

	private MNGAdClickType(String type) {
		this.mType = type;
	}

	public String getType() {
		return mType;
	}
}
