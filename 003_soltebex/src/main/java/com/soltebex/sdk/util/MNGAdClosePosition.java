/*
 * Pairs each corner constant with a hyphenated label and converts a label back into its constant.
 */
package com.soltebex.sdk.util;

public enum MNGAdClosePosition {
	TOPRIGHT("top-right"), TOPLEFT("top-left"), BOTTOMRIGHT("bottom-right"), BOTTOMLEFT(
			"bottom-left");

	private String mPosition;

	private MNGAdClosePosition(String position) {
		this.mPosition = position;
	}

	/**
	 * Compares the input against three labels in turn; any other value, including null or
	 * "top-right", falls back to TOPRIGHT, so this never returns null.
	 */
	public static MNGAdClosePosition getValueOf(String closePosition) {
		if (BOTTOMRIGHT.getPosition().equals(closePosition))
			return BOTTOMRIGHT;
		else if (TOPLEFT.getPosition().equals(closePosition))
			return TOPLEFT;
		else if (BOTTOMLEFT.getPosition().equals(closePosition))
			return BOTTOMLEFT;
		else
			return TOPRIGHT;
	}

	public String getPosition() {
		return mPosition;
	}
}
