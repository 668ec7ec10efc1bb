/*
 * Describes an ad's width and height in dp. Instances come only from the static factories, which
 * give standard banner and rectangle sizes or a custom size.
 */
package com.soltebex.sdk.util;

import android.view.ViewGroup;

public class MNGAdSize {
	private int mWidth;
	private int mHeight;

	public static MNGAdSize getMNGBanner() {
		return new MNGAdSize(320, 50);
	}
	
	/**
	 * Widths below 320 are raised to 320, so 280 gives 320x50.
	 */
	public static MNGAdSize getSolteBexHeight50Banner(int width_dp) {
		return new MNGAdSize(Math.max(width_dp, 320), 50);
	}
	
	/**
	 * Stores the MATCH_PARENT layout constant (-1) as the width instead of a dp count.
	 */
	public static MNGAdSize getSolteBexHeight50Banner() {
		return new MNGAdSize(ViewGroup.LayoutParams.MATCH_PARENT, 50);
	}

	public static MNGAdSize getSolteBexHeight90Banner(int width_dp) {
		return new MNGAdSize(Math.max(width_dp, 320), 90);
	}
	
	public static MNGAdSize getSolteBexHeight90Banner() {
		return new MNGAdSize(ViewGroup.LayoutParams.MATCH_PARENT, 90);
	}

	public static MNGAdSize getSolteBexSizeHeight250Rectangle() {
		return new MNGAdSize(300, 250);
	}

	/**
	 * Applies no minimum, unlike the width-taking banner factories and setWidth.
	 */
	public static MNGAdSize getSolteBexSizeCustomRectangle(int width_dp, int height_dp) {
		return new MNGAdSize(width_dp, height_dp);
	}

	private MNGAdSize(int width_dp, int height_dp) {
		this.mWidth = width_dp;
		this.mHeight = height_dp;
	}

	public int getWidth() {
		return mWidth;
	}

	/**
	 * Clamps to at least 320 dp, the same floor the banner factories use.
	 */
	public void setWidth(int width_dp) {
		this.mWidth = Math.max(width_dp, 320);
	}

	public int getHeight() {
		return mHeight;
	}
}
