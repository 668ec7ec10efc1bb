package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OM verification (vendor, script url, parameters) read from the AdVerifications extension of the vast xml
 */
public class MAdvertiseVerification implements Parcelable {

	private final String vendorKey;
	private final String verificationScriptUrl;
	private final String verificationParams;

	/**
	 * Any field may be null when the xml lacks it; Parcel can carry nulls.
	 */
	public MAdvertiseVerification(String vendorKey, String verificationScriptUrl, String verificationParams) {
		this.vendorKey = vendorKey;
		this.verificationScriptUrl = verificationScriptUrl;
		this.verificationParams = verificationParams;
	}

	/**
	 * Fields are read in the order writeToParcel writes them; both must change together.
	 */
	protected MAdvertiseVerification(Parcel in) {
		vendorKey = in.readString();
		verificationScriptUrl = in.readString();
		verificationParams = in.readString();
	}

	public String getVendorKey() {
		return vendorKey;
	}

	public String getVerificationScriptUrl() {
		return verificationScriptUrl;
	}

	public String getVerificationParams() {
		return verificationParams;
	}

	@Override
	public int describeContents() {
		// No file descriptors are held, so no flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(vendorKey);
		dest.writeString(verificationScriptUrl);
		dest.writeString(verificationParams);
	}

	public static final Creator<MAdvertiseVerification> CREATOR = new Creator<MAdvertiseVerification>() {
		@Override
		public MAdvertiseVerification createFromParcel(Parcel in) {
			return new MAdvertiseVerification(in);
		}

		@Override
		public MAdvertiseVerification[] newArray(int size) {
			return new MAdvertiseVerification[size];
		}
	};
}
