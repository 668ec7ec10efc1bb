/*
 * Native ad that builds its request with the perf request builder. It fetches the native
 * advertising id, sets the request type to native JSON, copies the optional targeting fields
 * inherited from the base ad, and always turns on video and rich media. The Parcel constructor and
 * CREATOR let the ad be rebuilt from a Parcel.
 */
package com.soltebex.sdk.perf;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdIdProvider;

public class MNGPerfNativeAd extends MNGNativeAd {

  public MNGPerfNativeAd(Parcel in) {
    super(in);
  }

  public MNGPerfNativeAd(Context context, String pubId) {
    super(context, pubId);
  }

  /**
   * Each call builds a fresh builder. Keywords, location, gender and age are copied only when set,
   * so unset targeting is never passed to the builder.
   */
  @Override
  protected MNGRequestBuilder getNativeAdRequest() {
    AdIdProvider provider = new AdIdProvider(mContext);
    String advertisingId  = provider.getNativeAdvertisingId();
    MNGRequestBuilder requestBuilder = new MNGRequestBuilder(mContext, mPublisherId, advertisingId);
    requestBuilder.setRequestType("android_app_native_json");

    if (mKeyWord != null) {
      requestBuilder.setKeywords(mKeyWord);
    }
    Location location = mLocation;
    if (location != null) {
      requestBuilder.setLatitude(location.getLatitude());
      requestBuilder.setLongitude(mLocation.getLongitude());
    }
    if (mGender != null) {
      requestBuilder.setGender(mGender);
    }
    if (mAge != null) {
      requestBuilder.setAge(mAge);
    }
    requestBuilder.enableVideo();
    requestBuilder.enableRichMedia();
    return requestBuilder;
  }

  public static final Parcelable.Creator<MNGPerfNativeAd> CREATOR = new Parcelable.Creator<MNGPerfNativeAd>() {
    @Override public MNGPerfNativeAd createFromParcel(Parcel in) {
      return new MNGPerfNativeAd(in);
    }

    @Override public MNGPerfNativeAd[] newArray(int size) {
      return new MNGPerfNativeAd[size];
    }
  };

}
