/*
 * Holds the server-side settings for a placement: capping, capping shift, refresh rate, a keyword
 * string and a map of MNGServer entries keyed by string. The two constructors differ only in
 * whether keywords are given. The class has only getters and setters, with no validation or
 * defaults beyond the field initializers.
 */
package com.soltebex.util;

import java.util.HashMap;

public class MNGPlacementServer {

	// Private attribut
	private int mCapping = -1;
	private int mCappingShift = -1;
	private int mRefreshRate = -1;

	private HashMap<String, MNGServer> mAdServers;
	private String mKyeWords = "";

	// Constructor

	public MNGPlacementServer(int capping, int cappingShift, int refreshRate, HashMap<String, MNGServer> adServers) {
		this.mCapping = capping;
		this.mCappingShift = cappingShift;
		this.mRefreshRate = refreshRate;
		this.mAdServers = adServers;
	}

	/**
	 * The keywords are stored as given, so passing null replaces the initial value with null.
	 */
	public MNGPlacementServer(int capping, int cappingShift, int refreshRate, String keyWords, HashMap<String, MNGServer> adServers) {
		this.mCapping = capping;
		this.mCappingShift = cappingShift;
		this.mRefreshRate = refreshRate;
		this.mAdServers = adServers;
		this.mKyeWords = keyWords;
	}

	// Methode

	public int getCapping() {
		return mCapping;
	}

	public void setCapping(int capping) {
		this.mCapping = capping;
	}

	public int getCappingShift() {
		return mCappingShift;
	}

	public void setCappingShift(int cappingShift) {
		this.mCappingShift = cappingShift;
	}

	public int getRefreshRate() {
		return mRefreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.mRefreshRate = refreshRate;
	}

	/**
	 * Returns the stored map itself, so changes a caller makes to it change this placement's
	 * servers.
	 */
	public HashMap<String, MNGServer> getAdServers() {
		return mAdServers;
	}

	public void setAdServers(HashMap<String, MNGServer> adServers) {
		this.mAdServers = adServers;
	}

	public String getKyeWords() {
		return mKyeWords;
	}

	public void setKyeWords(String keyWords) {
		this.mKyeWords = keyWords;
	}

}
