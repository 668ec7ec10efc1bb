/*
 * Keeps ad state in one private SharedPreferences file: a record of recently seen ad ids for each
 * ad type, file URIs keyed by file name, and a color for each ad id. Each seen-ad record is one
 * string of entries like seenad[id]=unixSeconds, each ending in a semicolon. Adding an id first
 * prunes that string, then appends the new entry. The getSeen methods return the raw string, or an
 * empty string when nothing has been stored.
 */
package com.soltebex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MNGAdPreferences {

	private static final String MNG_FILE_NAME_FLAG = "mng_adseerver_sdk_file";
	private static final String AD_BANNER_ID_FLAG = "banner_ad_id";
	private static final String AD_INTERSTITIAL_ID_FLAG = "interstitial_ad_id";
        private static final String AD_NATIVE_ID_FLAG = "native_ad_id";
	private static final String AD_FILE_FLAG = "file_";
	private static final String AD_COLOR_FLAG = "ad_color_";
	private SharedPreferences mSharedPreferences;
	public static final String TAG = MNGAdPreferences.class.getSimpleName();

	public MNGAdPreferences(Context context) {
		mSharedPreferences = context.getSharedPreferences(MNG_FILE_NAME_FLAG,
				Context.MODE_PRIVATE);

	}

	public String getSeenBannerAdId() {
		return mSharedPreferences.getString(AD_BANNER_ID_FLAG, "");
	}

	public String getSeenInterstitialAdId() {
		return mSharedPreferences.getString(AD_INTERSTITIAL_ID_FLAG, "");
	}
        
        public String getSeenNativeAdId() {
	      return mSharedPreferences.getString(AD_NATIVE_ID_FLAG, "");
	}

	public void addSeenBannerAdId(int newAdId) {
		addSeenAd(newAdId, AD_BANNER_ID_FLAG);
	}

	public void addSeenInterstitialAdId(int newAdId) {
		addSeenAd(newAdId, AD_INTERSTITIAL_ID_FLAG);
	}
        
        public void addSeenNativeAdId(int newAdId) {
		addSeenAd(newAdId, AD_NATIVE_ID_FLAG);
	}
        
	/**
	 * The lock is a String constant, which every instance in the process shares, so two adds
	 * cannot interleave their read-modify-write. Entries for newAdId, or older than 172800 seconds
	 * (two days), are removed before the new timestamp is appended, so each id appears at most
	 * once. Example: stored "seenad[7]=1000;" with the current time 1000+172801 and newAdId 9
	 * becomes "seenad[9]=<now>;".
	 */
	private void addSeenAd(int newAdId, String adIdFlag) {
		synchronized (MNG_FILE_NAME_FLAG) {
			String seenAdId = mSharedPreferences.getString(adIdFlag, "");

			// Clean the storage: leave only ids from last two days
			String[] parts = seenAdId.split(";");

			parts: for (int i = 0; i < parts.length; i++) {
				String[] kvParts = parts[i].split("=");
				// Skips pieces without exactly one '=', such as the single empty piece produced
				// when nothing is stored.
				if (kvParts.length != 2)
					continue;
				String key = kvParts[0];
				String value = kvParts[1];
				if ((key == null) || (value == null) || key.equals("")
						|| value.equals("")) {
					continue parts;
				}

				boolean shouldDelete = false;

				// Expects each key to start with "seenad[" and end with "]"; a non-numeric id or
				// timestamp makes parseInt or parseLong throw.
				int adId = Integer.parseInt(key.substring(
						"seenad[".length(), key.length() - 1));
				if (adId == newAdId)
					shouldDelete = true;

				long unixTime = System.currentTimeMillis() / 1000L;
				long time = unixTime - Long.parseLong(value);

				// Removal replaces the whole entry plus its semicolon in seenAdId, while the parts
				// array keeps indexing the original entries.
				if (shouldDelete || time > 172800L)
					seenAdId = seenAdId.replace(parts[i].concat(";"), "");
			}

			long unixTime = System.currentTimeMillis() / 1000L;

			String seenAdIdTimeStamp = "seenad[" + newAdId + "]" + "=" + unixTime;

			SharedPreferences.Editor editor = mSharedPreferences.edit();

			editor.putString(adIdFlag, seenAdId.concat(
					seenAdIdTimeStamp.concat(";")));
			editor.commit();
		}
	}

	/**
	 * Commits synchronously under the key "file_" plus fileName; getFileUri returns null when no
	 * URI was stored for that name.
	 */
	public void putFileUri(String fileName, String uri, boolean flag1, boolean flag2) {
		mSharedPreferences.edit().putString(AD_FILE_FLAG + fileName, uri).commit();
	}

	public String getFileUri(String fileName, boolean flag1, boolean flag2) {
		return mSharedPreferences.getString(AD_FILE_FLAG + fileName, null);
	}

	/**
	 * Returns -1 when no color has been stored for this ad id.
	 */
	public int getAdColor(int adId) {
		return mSharedPreferences.getInt(AD_COLOR_FLAG + adId, -1);
	}

	public void putAdColor(int color, int adId) {
		// Unlike the commit calls above, apply writes to disk asynchronously.
		mSharedPreferences.edit().putInt(AD_COLOR_FLAG + adId, color).apply();
	}
}
