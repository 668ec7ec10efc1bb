package com.soltebex.sdk.perf.request;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.soltebex.sdk.util.MNGGender;
import com.soltebex.util.AppPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGUtilsCmp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class MNGRequestBuilder implements Parcelable {
    public static final Parcelable.Creator<MNGRequestBuilder> CREATOR = new Parcelable.Creator<MNGRequestBuilder>() {
        @Override
        public MNGRequestBuilder createFromParcel(Parcel parcel) {
            return new MNGRequestBuilder(parcel);
        }

        @Override
        public MNGRequestBuilder[] newArray(int i) {
            return new MNGRequestBuilder[i];
        }
    };
    private static final String MNG_API_BASE_URI = "https://mobile.adserver.example/";
    private String advertisingId;
    private String age;
    private String bundleId;
    private String carrier;
    private Context context;
    private String connectionType;
    private MNGGender gender;
    private int height;
    private String infeedConfig;
    private String locale;
    private String parallaxConfig;
    private String placementId;
    private String responseFormat;
    private String target;
    private String userAgent;
    private Boolean videoEnabled;
    private String vastConfig;
    private int width;
    private String zip;
    private double longitude = 0.0d;
    private double latitude = 0.0d;
    private String extraParams = null;
    private int screenWidth = -1;
    private int screenHeight = -1;

    public int describeContents() {
        return 0;
    }

    public MNGRequestBuilder(Context context, String str, String str2) {
        this.width = -1;
        this.height = -1;
        this.videoEnabled = Boolean.FALSE;
        this.context = context;
        this.placementId = str;
        this.extraParams = str2;
        this.responseFormat = "android_app_json";
    }

    public Context getContext() {
        return this.context;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double d) {
        this.latitude = d;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double d) {
        this.longitude = d;
    }

    public String getPlacementId() {
        String str = this.placementId;
        return str == null ? "" : str;
    }

    public String getResponseFormat() {
        return this.responseFormat;
    }

    public void setRequestType(String str) {
        this.responseFormat = str;
    }

    public void setAdSize(int i, int i2) {
        this.width = i;
        this.height = i2;
    }

    public void setSCWH() {
        DisplayMetrics displayMetrics = ((Activity) this.context).getResources().getDisplayMetrics();
        float f = displayMetrics.density;
        this.screenHeight = (int) (displayMetrics.heightPixels / f);
        this.screenWidth = (int) (displayMetrics.widthPixels / f);
    }

    public MNGGender getGender() {
        return this.gender;
    }

    public void setGender(MNGGender gender) {
        this.gender = gender;
    }

    public String getAge() {
        return this.age;
    }

    public void setAge(String str) {
        this.age = str;
    }

    public String getZip() {
        return this.zip;
    }

    public void setZip(String str) {
        this.zip = str;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public String getLocale() {
        return this.locale;
    }

    public String getBundleId() {
        return this.bundleId;
    }

    public String getConnectionType() {
        return this.connectionType;
    }

    public int getAdSizeWidth() {
        return this.width;
    }

    public int getAdSizeHeight() {
        return this.height;
    }

    public void enableVast() {
        this.vastConfig = "2";
    }

    public void setKeyWord(String str) {
        this.target = str;
    }

    public void enableVideo() {
        this.videoEnabled = Boolean.TRUE;
    }

    public void enableInfeed() {
        this.infeedConfig = "1";
    }

    public void enableParallax() {
        this.parallaxConfig = "1";
    }

    private void collectDeviceInfo() {
        this.advertisingId = MNGUtils.getAdvertisingId(this.context);
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        if (telephonyManager != null) {
            this.carrier = telephonyManager.getNetworkOperatorName();
        }
        this.userAgent = com.soltebex.sdk.perf.util.MNGUtils.getUserAgent();
        this.connectionType = com.soltebex.sdk.perf.util.MNGUtils.getNetworkType(this.context);
        this.bundleId = this.context.getPackageName();
        this.locale = Locale.getDefault().toString();
    }

    public String buildUrl() {
        collectDeviceInfo();
        Uri.Builder buildUpon = Uri.parse(System.getProperty("bluestack.adserver", MNG_API_BASE_URI)).buildUpon();
        buildUpon.appendQueryParameter("rt", getResponseFormat());
        String str = this.userAgent;
        if (str != null) {
            buildUpon.appendQueryParameter("u", str);
        }
        buildUpon.appendQueryParameter("s", getPlacementId());
        buildUpon.appendQueryParameter("v", "3.6.1");
        buildUpon.appendQueryParameter("c_mraid", String.valueOf(1));
        String str2 = this.advertisingId;
        if (str2 != null && !str2.isEmpty()) {
            buildUpon.appendQueryParameter("o[andadvid]", this.advertisingId);
        }
        if (com.soltebex.sdk.perf.util.MNGUtils.isLimitAdTrackingEnabled()) {
            buildUpon.appendQueryParameter("donottrack", "1");
        } else {
            buildUpon.appendQueryParameter("donottrack", "0");
        }
        buildUpon.appendQueryParameter("connection_type", this.connectionType);
        buildUpon.appendQueryParameter("long", Double.toString(this.longitude));
        buildUpon.appendQueryParameter("lat", Double.toString(this.latitude));
        String str3 = this.age;
        if (str3 != null) {
            buildUpon.appendQueryParameter("age", str3);
        }
        String str4 = this.zip;
        if (str4 != null) {
            buildUpon.appendQueryParameter("zip", str4);
        }
        MNGGender gender = this.gender;
        if (gender != null) {
            buildUpon.appendQueryParameter("gender", gender.getGender());
        }
        int i = this.width;
        if (i > 0 && this.height > 0) {
            buildUpon.appendQueryParameter("w", "" + this.width);
            buildUpon.appendQueryParameter("h", "" + this.height);
        }
        String str5 = this.vastConfig;
        if (str5 != null) {
            buildUpon.appendQueryParameter("c_vast", str5);
        }
        String str6 = this.infeedConfig;
        if (str6 != null) {
            buildUpon.appendQueryParameter("c_infeed", str6);
        }
        String str7 = this.parallaxConfig;
        if (str7 != null) {
            buildUpon.appendQueryParameter("c_parallax", str7);
        }
        int i2 = this.screenWidth;
        if (i2 > 0 && this.screenHeight > 0) {
            buildUpon.appendQueryParameter("sc_w", "" + this.screenWidth);
            buildUpon.appendQueryParameter("sc_h", "" + this.screenHeight);
        }
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService("phone");
        if (telephonyManager != null) {
            buildUpon.appendQueryParameter("mccmnc", String.valueOf(telephonyManager.getNetworkOperator()));
        }
        buildUpon.appendQueryParameter("pxratio", String.valueOf(getContext().getResources().getDisplayMetrics().density));
        String str8 = this.carrier;
        if (str8 != null && !str8.isEmpty()) {
            buildUpon.appendQueryParameter("carrier", this.carrier);
        }
        buildUpon.appendQueryParameter("appName", com.soltebex.sdk.perf.util.MNGUtils.getAppName(this.context));
        buildUpon.appendQueryParameter("bundleId", this.bundleId);
        String str9 = this.locale;
        if (str9 != null && !str9.isEmpty()) {
            buildUpon.appendQueryParameter("locale", this.locale);
        }
        buildUpon.appendQueryParameter("osVersion", Build.VERSION.RELEASE);
        String str10 = this.target;
        if (str10 != null && !str10.isEmpty()) {
            buildUpon.appendQueryParameter("tgt", this.target);
        }
        if (this.videoEnabled.booleanValue()) {
            buildUpon.appendQueryParameter("c_video", "1");
        } else {
            buildUpon.appendQueryParameter("c_video", "0");
        }
        buildUpon.appendQueryParameter("gdpr", MNGUtilsCmp.getIABConsentSubjectToGDPR(this.context));
        String consentStringTCF = MNGUtilsCmp.getConsentStringTCF(this.context);
        if (consentStringTCF != null) {
            buildUpon.appendQueryParameter("consent[1][format]", "IABTCF_TCString");
            buildUpon.appendQueryParameter("consent[1][value]", consentStringTCF);
        }
        try {
            String string = this.context.getSharedPreferences("com.madvertise.cmp.pref", 0).getString("Madvertise_Consent_Failed_" + new AppPreferences(this.context).getKeySuffix(), null);
            if (string != null) {
                buildUpon.appendQueryParameter("consent[1][error]", string);
            }
        } catch (Exception unused) {
        }
        if (com.soltebex.sdk.perf.util.MNGUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            buildUpon.appendQueryParameter("c_omsdk", "1");
        }
        // Extra parameters come as "key=value" pairs separated by ';'
        String[] split = this.extraParams.split(";");
        for (int i3 = 0; i3 < split.length; i3++) {
            String[] split2 = split[i3].split("=");
            if (split2.length == 2) {
                String str11 = split2[0];
                String str12 = split2[1];
                if (str11 != null && str12 != null && !str11.equals("") && !str12.equals("")) {
                    buildUpon.appendQueryParameter(str11, str12);
                }
            }
        }
        try {
            buildUpon.appendQueryParameter("model", URLEncoder.encode(Build.MODEL, "UTF-8"));
            buildUpon.appendQueryParameter("brand", URLEncoder.encode(Build.BRAND, "UTF-8"));
        } catch (UnsupportedEncodingException unused2) {
        }
        return buildUpon.build().toString();
    }

    public String getAdvertisingId() {
        return this.advertisingId;
    }

    protected MNGRequestBuilder(Parcel parcel) {
        this.width = -1;
        this.height = -1;
        this.videoEnabled = Boolean.FALSE;
        this.placementId = parcel.readString();
        this.age = parcel.readString();
        this.zip = parcel.readString();
        this.longitude = parcel.readDouble();
        this.latitude = parcel.readDouble();
        int readInt = parcel.readInt();
        this.gender = readInt == -1 ? null : MNGGender.values()[readInt];
        this.userAgent = parcel.readString();
        this.extraParams = parcel.readString();
        this.carrier = parcel.readString();
        this.bundleId = parcel.readString();
        this.locale = parcel.readString();
        this.connectionType = parcel.readString();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.advertisingId = parcel.readString();
        this.vastConfig = parcel.readString();
        this.infeedConfig = parcel.readString();
        this.parallaxConfig = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.placementId);
        parcel.writeString(this.age);
        parcel.writeString(this.zip);
        parcel.writeDouble(this.longitude);
        parcel.writeDouble(this.latitude);
        MNGGender gender = this.gender;
        parcel.writeInt(gender == null ? -1 : gender.ordinal());
        parcel.writeString(this.userAgent);
        parcel.writeString(this.extraParams);
        parcel.writeString(this.carrier);
        parcel.writeString(this.bundleId);
        parcel.writeString(this.locale);
        parcel.writeString(this.connectionType);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeString(this.advertisingId);
        parcel.writeString(this.vastConfig);
        parcel.writeString(this.infeedConfig);
        parcel.writeString(this.parallaxConfig);
    }
}
