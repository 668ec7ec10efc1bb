/*
 * A native ad whose request asks for the JSON native format. The request carries the ids of native
 * ads already seen plus any keyword, location, gender and age set on the ad, and always enables
 * VAST and video. Parcel support lets the ad be rebuilt after it crosses an Intent or Bundle.
 */
package com.soltebex.sdk.perf;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.util.MNGAdPreferences;

public class MNGPerfNativeAd extends MNGNativeAd {
	/**
	 * Android needs this static CREATOR to rebuild instances from a Parcel; it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<MNGPerfNativeAd> CREATOR = new Parcelable.Creator<MNGPerfNativeAd>() {
		@Override
		public MNGPerfNativeAd createFromParcel(Parcel parcel) {
			return new MNGPerfNativeAd(parcel);
		}

		@Override
		public MNGPerfNativeAd[] newArray(int size) {
			return new MNGPerfNativeAd[size];
		}
	};

	public MNGPerfNativeAd(Parcel parcel) {
		super(parcel);
	}

	public MNGPerfNativeAd(Context context, String pubId) {
		super(context, pubId);
	}

	@Override
	protected MNGRequestBuilder getNativeAdRequest() {
		MNGAdPreferences mngPrefs = new MNGAdPreferences(mContext);
		// The stored list of seen native ad ids is handed to the builder along with the publisher
		// id.
		String seenAdList = mngPrefs.getSeenNativeAdId();
		MNGRequestBuilder request = new MNGRequestBuilder(mContext, mPublisherId, seenAdList);
		request.setRequestType("android_app_native_json");
		// Each targeting value is set only when it is non-null, so unset fields stay out of the
		// request.
		if (mKeyWord != null) {
			request.setKeyWord(mKeyWord);
		}
		if (mLocation != null) {
			request.setLatitude(mLocation.getLatitude());
			request.setLongitude(mLocation.getLongitude());
		}
		if (mGender != null) {
			request.setGender(mGender);
		}
		if (mAge != null) {
			request.setAge(mAge);
		}
		request.enableVast();
		request.enableVideo();
		return request;
	}
}
