/*
 * Declares the two operations an ad exposes: loading it and destroying it.
 */
package com.soltebex.sdk;

public interface MNGAd {

	public void loadAd();
	
	public void destroy();
}
