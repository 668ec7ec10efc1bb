/*
 * Collects targeting values for one ad request and turns them into a query URL. A caller builds it
 * from a context, publisher id and a "seen" string, may set age, zip, gender, location and ad
 * size, and then calls getUrl. getUrl first calls initialize to refresh device fields such as
 * advertising id, carrier, user agent, connection type, package, language and MAC address, then
 * appends every parameter. The class is Parcelable, so writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.soltebex.sdk;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.soltebex.global.MNGConstants;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Locale;

public class MNGRequestBuilder implements Parcelable {

	private String mPublisherId;
	private String mAge;
	private String mZip;
	/**
	 * 0.0 for both coordinates means no location was given; getUrl then asks MNGUtils for the
	 * device location.
	 */
	private double mLongitude = 0.0;
	private double mLatitude = 0.0;
	private MNGGender mGender;
	private Context mContext;
	private String mUserAgent;
	private String mSeen;
	private String mCarrierName;
	private String mPackageName;
	private String mLocal;
	private String mConnexion;
	private String mRequestType;
	/**
	 * -1 until setAdSize is called; getUrl sends w and h only when both are positive.
	 */
	private int mAdSizeWidth = -1;
	private int mAdSizeHeight = -1;
	private String mMacAddress;
	private String mAdvertisingId;

	private static final String REQUEST_TYPE_ANDROID = "android_app_json";

	/**
	 * Device-derived fields stay null until getUrl runs initialize.
	 */
	public MNGRequestBuilder(Context context, String publisherId, String seen) {
		mContext = context;
		mPublisherId = publisherId;
		mSeen = seen;
		mRequestType = REQUEST_TYPE_ANDROID;
	}

	public Context getContext() {
		return mContext;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	/**
	 * A null id is returned as "", so callers never get null from this getter.
	 */
	public String getPublisherId() {
		if (mPublisherId == null) {
			return "";
		}
		return mPublisherId;

	}

	public String getRequestType() {
		return mRequestType;
	}

	public void setRequestType(String mRequestType) {
		this.mRequestType = mRequestType;
	}

	public void setAdSize(int width, int height) {
		mAdSizeWidth = width;
		mAdSizeHeight = height;
	}

	public MNGGender getGender() {
		return mGender;
	}

	public void setGender(MNGGender mGender) {
		this.mGender = mGender;
	}

	public String getAge() {
		return mAge;
	}

	public void setAge(String mAge) {
		this.mAge = mAge;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String mZip) {
		this.mZip = mZip;
	}

	/**
	 * This getter and the carrier, locale, package and connection getters return null until getUrl
	 * has run initialize at least once.
	 */
	public String getUserAgent() {
		return mUserAgent;
	}

	public String getCarrierName() {
		return mCarrierName;
	}

	public String getLocal() {
		return mLocal;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getConnexion() {
		return mConnexion;
	}

	@Override
	public String toString() {
		return "MNGRequestBuilder [mPublisherId=" + mPublisherId + ", mAge="
				+ mAge + ", mZip=" + mZip + ", mLongitude=" + mLongitude
				+ ", mLatitude=" + mLatitude + ", mGender=" + mGender
				+ ", mUserAgent=" + mUserAgent + ", mSeen=" + mSeen
				+ ", mCarrierName=" + mCarrierName + ", mPackageName="
				+ mPackageName + ", mLocal=" + mLocal + ", mConnexion="
				+ mConnexion + ", mAdSizeWidth=" + mAdSizeWidth
				+ ", mAdSizeHeight=" + mAdSizeHeight + ", mMacAddress="
				+ mMacAddress + "]";
	}

	/**
	 * Device fields are rebuilt on every call, so a repeat call picks up a changed network or
	 * carrier. Parameters go in a fixed order: request fields, the seen pairs, location, optional
	 * targeting, then app and device data.
	 */
	public String getUrl() {
		initialize();
		Uri.Builder uri = Uri.parse("https://mobile.adserver.example/").buildUpon();
		uri.appendQueryParameter("rt", getRequestType());
		uri.appendQueryParameter("u", mUserAgent);
		uri.appendQueryParameter("s", getPublisherId());
		// A fixed "6.1.1", separate from MNGConstants.MNG_SDK_VERSION.
		uri.appendQueryParameter("v", "6.1.1");
		int c_mraid = 1;
		uri.appendQueryParameter("c_mraid", String.valueOf(c_mraid));
		uri.appendQueryParameter("o[andadvid]", mAdvertisingId);
		// "0" when limit-ad-tracking is reported as enabled, otherwise "1".
		String accept_retargeting = MNGUtils.isLimitAdTrackingEnabled(mContext) ? "0" : "1";
		uri.appendQueryParameter("accept_retargeting", accept_retargeting);
		uri.appendQueryParameter("connection_type", mConnexion);

		// For seen "a=1;b=;=c;d=e=f" only a=1 is appended. "b=" splits to ["b"] because split
		// drops trailing empty strings, "=c" has an empty key, and "d=e=f" has three parts.
		String[] seenParts = mSeen.split(MNGConstants.KEYWORD_SPLIT_CHAR);
		for (int i = 0; i < seenParts.length; i++) {
			String keyValPair[] = seenParts[i].split(MNGConstants.KEY_VALUE_SPLIT_CHAR);
			if (keyValPair.length == 2) {
				String key = keyValPair[0];
				String value = keyValPair[1];
				if (key != null && value != null && !key.equals("") && !value.equals("")) {
					uri.appendQueryParameter(key, value);
				}
			}
		}

		// The device location is fetched only while both coordinates are still 0.0, and it is
		// stored on the builder, so later calls reuse it.
		if (mLongitude == 0.0 && mLatitude == 0.0) {
			Location loc = MNGUtils.getLocation(mContext);
			if (loc != null) {
				this.mLongitude = loc.getLongitude();
				this.mLatitude = loc.getLatitude();
			}
		}
		// Both coordinates must be non-zero; a value of exactly 0.0 on either axis leaves out long
		// and lat.
		if (mLongitude != 0.0 && mLatitude != 0.0) {
			uri.appendQueryParameter("long",
					Double.toString(this.mLongitude));
			uri.appendQueryParameter("lat", Double.toString(this.mLatitude));
		}

		if (mMacAddress != null)
			uri.appendQueryParameter("macAddress", mMacAddress);

		if (mAge != null)
			uri.appendQueryParameter("age", mAge);

		if (mZip != null)
			uri.appendQueryParameter("zip", mZip);

		if (mGender != null)
			uri.appendQueryParameter("gender", mGender.getGender());

		if (mAdSizeWidth > 0 && mAdSizeHeight > 0) {
			uri.appendQueryParameter("w", "" + mAdSizeWidth);
			uri.appendQueryParameter("h", "" + mAdSizeHeight);
		}

		uri.appendQueryParameter("carrier", mCarrierName);
		uri.appendQueryParameter("appName", MNGUtils.getApplicationName(mContext));
		uri.appendQueryParameter("bundleId", mPackageName);
		uri.appendQueryParameter("locale", mLocal);
		uri.appendQueryParameter("osVersion", Build.VERSION.RELEASE);

		return uri.build().toString();
	}

	/**
	 * Runs at the start of every getUrl and overwrites these fields, including any values restored
	 * from a parcel.
	 */
	private void initialize() {

		mAdvertisingId = MNGUtils.getAdvertisingId(mContext);
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.mCarrierName = telephonyManager.getNetworkOperatorName();

		this.mUserAgent = MNGUtils.buildUserAgent();
		this.mConnexion = MNGUtils.getConnectionType(mContext);
		this.mPackageName = mContext.getPackageName();
		this.mLocal = Locale.getDefault().getLanguage();
		this.mMacAddress = MNGUtils.getMacAddress(mContext);
	}

	public String getAdvertisingId() {
		return mAdvertisingId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mPublisherId);
		dest.writeString(this.mAge);
		dest.writeString(this.mZip);
		dest.writeDouble(this.mLongitude);
		dest.writeDouble(this.mLatitude);
		// Gender is stored as its enum ordinal, or -1 for null; reordering the MNGGender constants
		// would change what an existing parcel decodes to.
		dest.writeInt(this.mGender == null ? -1 : this.mGender.ordinal());
		dest.writeString(this.mUserAgent);
		dest.writeString(this.mSeen);
		dest.writeString(this.mCarrierName);
		dest.writeString(this.mPackageName);
		dest.writeString(this.mLocal);
		dest.writeString(this.mConnexion);
		dest.writeInt(this.mAdSizeWidth);
		dest.writeInt(this.mAdSizeHeight);
		dest.writeString(this.mMacAddress);
		dest.writeString(this.mAdvertisingId);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
	 * value into the wrong field.
	 */
	protected MNGRequestBuilder(Parcel in) {
		this.mPublisherId = in.readString();
		this.mAge = in.readString();
		this.mZip = in.readString();
		this.mLongitude = in.readDouble();
		this.mLatitude = in.readDouble();
		int tmpMGender = in.readInt();
		this.mGender = tmpMGender == -1 ? null : MNGGender.values()[tmpMGender];
		this.mUserAgent = in.readString();
		this.mSeen = in.readString();
		this.mCarrierName = in.readString();
		this.mPackageName = in.readString();
		this.mLocal = in.readString();
		this.mConnexion = in.readString();
		this.mAdSizeWidth = in.readInt();
		this.mAdSizeHeight = in.readInt();
		this.mMacAddress = in.readString();
		this.mAdvertisingId = in.readString();
	}

	/**
	 * Android looks up this field by the name CREATOR when rebuilding the object from a Parcel;
	 * newArray only allocates an empty array.
	 */
	public static final Parcelable.Creator<MNGRequestBuilder> CREATOR = new Parcelable.Creator<MNGRequestBuilder>() {
		@Override
		public MNGRequestBuilder createFromParcel(Parcel source) {
			return new MNGRequestBuilder(source);
		}

		@Override
		public MNGRequestBuilder[] newArray(int size) {
			return new MNGRequestBuilder[size];
		}
	};
}
