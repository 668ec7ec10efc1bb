/*
 * Holds the thresholds an ad view must reach to count as viewable: minimum visible width and
 * height, visible percentage, an exposure period and a minimum alpha. The parse methods fill these
 * from strings, and the class is passed between components as a Parcelable. Each parse method sets
 * its field to 0 when the text is not a number.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Parcel;
import android.os.Parcelable;

public class MAdvertiseViewabilitySettings implements Parcelable {
	private int width;
	private int height;
	private int percent;
	private float period;
	private float alpha;
	
	public MAdvertiseViewabilitySettings() {}

	/**
	 * Reads fields in the same order writeToParcel writes them, three ints then two floats.
	 * Changing one order without the other scrambles the values.
	 */
	protected MAdvertiseViewabilitySettings(Parcel in) {
		width = in.readInt();
		height = in.readInt();
		percent = in.readInt();
		period = in.readFloat();
		alpha = in.readFloat();
	}

	public static final Creator<MAdvertiseViewabilitySettings> CREATOR = new Creator<MAdvertiseViewabilitySettings>() {
		@Override
		public MAdvertiseViewabilitySettings createFromParcel(Parcel in) {
			return new MAdvertiseViewabilitySettings(in);
		}

		@Override
		public MAdvertiseViewabilitySettings[] newArray(int size) {
			return new MAdvertiseViewabilitySettings[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(percent);
		dest.writeFloat(period);
		dest.writeFloat(alpha);
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}

	/**
	 * Expects "WIDTHxHEIGHT" split on a lowercase x, so "320x50" gives width 320 and height 50.
	 * Text that does not split into exactly two parts leaves both fields unchanged.
	 */
	public void parseSize(String str){
		String[] elems = str.split("x");
		if (elems.length != 2)
			return;
		parseWidth(elems[0]);
		parseHeight(elems[1]);
	}
	
	public int getPercent() {
		return percent;
	}
	
	public void parsePercent(String str){
		try {
			percent = Integer.valueOf(str);
		} catch (NumberFormatException e){
			percent = 0;
		}
	}
	
	/**
	 * Period is stored in seconds and returned in milliseconds, truncated, so a parsed "1.5"
	 * returns 1500.
	 */
	public int getPeriod() {
		return (int) (period * 1000);
	}
	
	public void parsePeriod(String str){
		try {
			period = Float.valueOf(str);
		} catch (NumberFormatException e){
			period = 0;
		}
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public void parseAlpha(String str){
		try {
			alpha = Float.valueOf(str);
		} catch (NumberFormatException e){
			alpha = 0;
		}
	}
	
	@Override
	public String toString() {
		return "{" +
				"width=" + width +
				", height=" + height +
				", percent=" + percent +
				", period=" + period +
				", alpha=" + alpha +
				'}';
	}
	
	private void parseWidth(String str){
		try {
			this.width = Integer.valueOf(str);
		} catch (NumberFormatException e){
			this.width = 0;
		}
	}
	
	private void parseHeight(String str){
		try {
			this.height = Integer.valueOf(str);
		} catch (NumberFormatException e){
			this.height = 0;
		}
	}
}
