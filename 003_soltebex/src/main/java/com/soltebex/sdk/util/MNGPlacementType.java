/*
 * Two placement kinds whose toJavascriptString gives the lowercase constant name.
 */
package com.soltebex.sdk.util;

import java.util.Locale;

public enum MNGPlacementType {
	INLINE, INTERSTITIAL;
	
	/**
	 * Locale.US keeps lowercasing independent of the device locale, so INTERSTITIAL always becomes
	 * "interstitial".
	 */
	public String toJavascriptString() {
		return toString().toLowerCase(Locale.US);
	}
}
