/*
 * Collects optional targeting data (age, location, language, keyword and gender) and turns it into
 * a JSON object through getJson. Unset values are omitted or replaced by fallbacks, so an empty
 * preference still gives gender "U" and an empty location object.
 */
package com.soltebex.util;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGPreference {

	// Private Attribute
	private int mAge = -1;
	private Location mLocation;
	private String mLanguage ;
	private String mKeyword = null;
	private MNGGender mGender = MNGGender.MNGGenderUnknown;

	// GETTER SETTER Methode
	public int getAge() {
		return mAge;
	}

	public void setAge(int age) {
		this.mAge = age;
	}

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		this.mLocation = location;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		this.mLanguage = language;
	}

	public MNGGender getGender() {
		return mGender;
	}

	public void setGender(MNGGender gender) {
		this.mGender = gender;
	}

	public String getKeyword() {
		return mKeyword;
	}

	public void setKeyword(String target) {
		this.mKeyword = target;
	}

	public JSONObject getJson() {
		JSONObject jsonData = new JSONObject();
		try {
			if (mAge != -1) {
				// Age is sent as a string, so 30 becomes "30".
				jsonData.put("age", "" + mAge);
			}
			// With org.json, putting a null value removes the key, so an unset language or keyword
			// is absent rather than null.
			jsonData.put("language", mLanguage);
			jsonData.put("keyword", mKeyword);
			// Gender must not be null here, because switching on null throws a
			// NullPointerException that the JSONException handler does not catch.
			switch (mGender) {
			case MNGGenderMale:
				jsonData.put("gender", "M");
				break;
			case MNGGenderFemale:
				jsonData.put("gender", "F");
				break;
			default:
				jsonData.put("gender", "U");
				break;
			}
			// "location" is always present and is an empty object when no location was set.
			JSONObject jsonLocation = new JSONObject();
			if (null != mLocation) {
				jsonLocation.put("lat", mLocation.getLatitude());
				jsonLocation.put("lon", mLocation.getLongitude());
			}
			jsonData.put("location", jsonLocation);

		} catch (JSONException e) {
			// On a JSON failure the partly filled object is still returned.
			e.printStackTrace();
		}
		return jsonData;
	}

}
