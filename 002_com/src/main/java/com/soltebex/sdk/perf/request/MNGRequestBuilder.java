/*
 * Collects targeting values, ad size and feature switches for one ad placement and turns them into
 * the ad server request URL. It adds device, network and consent data read at call time. Callers
 * set fields through the setters and enable methods, then call buildUrl, which refreshes device
 * details into the same fields before it assembles the query string. The builder is Parcelable,
 * but only part of its state travels in the parcel, and the context does not.
 */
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
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in exactly the
     * order that writeToParcel writes them.
     */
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
    /**
     * Default server address; buildUrl uses it only when the bluestack.adserver system property is
     * not set.
     */
    private static final String MNG_API_BASE_URI = "https://mobile.adserver.example/";
    /**
     * advertisingId, carrier, userAgent, connectionType, bundleId and locale are overwritten by
     * collectDeviceInfo on each buildUrl call, so values restored from a parcel last only until
     * the next build.
     */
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
    /**
     * A boxed flag set to FALSE in both constructors; buildUrl unboxes it and always sends c_video
     * as 0 or 1.
     */
    private Boolean videoEnabled;
    /**
     * Null until enableVast runs; buildUrl leaves each null config field out of the URL.
     */
    private String vastConfig;
    private int width;
    private String zip;
    private double longitude = 0.0d;
    private double latitude = 0.0d;
    /**
     * Semicolon-separated key=value pairs that are appended to the query; buildUrl splits this
     * string directly, so it must be non-null by then.
     */
    private String extraParams = null;
    /**
     * Screen size in density-independent pixels. It stays at -1 until setSCWH runs, and buildUrl
     * sends it only when both values are positive.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    public int describeContents() {
        return 0;
    }

    /**
     * Ad size starts at -1, so no w and h are sent until setAdSize gives positive values; the
     * response format starts as android_app_json and can be replaced through setRequestType.
     */
    public MNGRequestBuilder(Context context, String placementId, String extraParams) {
        this.width = -1;
        this.height = -1;
        this.videoEnabled = Boolean.FALSE;
        this.context = context;
        this.placementId = placementId;
        this.extraParams = extraParams;
        this.responseFormat = "android_app_json";
    }

    public Context getContext() {
        return this.context;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPlacementId() {
        // Never returns null, so the s parameter is always present, and it is empty when no
        // placement was given.
        return this.placementId == null ? "" : this.placementId;
    }

    public String getResponseFormat() {
        return this.responseFormat;
    }

    public void setRequestType(String responseFormat) {
        this.responseFormat = responseFormat;
    }

    /**
     * Both values must be positive for the size to be sent; a zero or negative value drops both w
     * and h.
     */
    public void setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException. Pixels are
     * divided by density and truncated, so 1080 px at density 2.75 gives 392.
     */
    public void setSCWH() {
        DisplayMetrics displayMetrics = ((Activity) this.context).getResources().getDisplayMetrics();
        this.screenHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
        this.screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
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

    public void setAge(String age) {
        this.age = age;
    }

    public String getZip() {
        return this.zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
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

    /**
     * Like enableInfeed and enableParallax, this only stores the string that buildUrl later sends
     * as a c_ parameter.
     */
    public void enableVast() {
        this.vastConfig = "2";
    }

    public void setKeyWord(String target) {
        this.target = target;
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

    /**
     * Reads fresh device details into the fields, and the carrier is left unchanged when no
     * TelephonyManager is available. The locale comes from Locale.toString, for example en_US.
     */
    private void collectDeviceInfo() {
        this.advertisingId = MNGUtils.getAdvertisingId(this.context);
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            this.carrier = telephonyManager.getNetworkOperatorName();
        }
        this.userAgent = com.soltebex.sdk.perf.util.MNGUtils.getUserAgent();
        this.connectionType = com.soltebex.sdk.perf.util.MNGUtils.getNetworkType(this.context);
        this.bundleId = this.context.getPackageName();
        this.locale = Locale.getDefault().toString();
    }

    /**
     * Every call collects device info again first, so the URL reflects the device state at the
     * moment of the call.
     */
    public String buildUrl() {
        collectDeviceInfo();
        // When the bluestack.adserver system property is set, it replaces the default base
        // address.
        Uri.Builder buildUpon = Uri.parse(System.getProperty("bluestack.adserver", MNG_API_BASE_URI)).buildUpon();
        buildUpon.appendQueryParameter("rt", getResponseFormat());
        if (this.userAgent != null) {
            buildUpon.appendQueryParameter("u", this.userAgent);
        }
        buildUpon.appendQueryParameter("s", getPlacementId());
        buildUpon.appendQueryParameter("v", "3.6.1");
        buildUpon.appendQueryParameter("c_mraid", String.valueOf(1));
        // The advertising id is sent only when it is non-empty.
        if (this.advertisingId != null && !this.advertisingId.isEmpty()) {
            buildUpon.appendQueryParameter("o[andadvid]", this.advertisingId);
        }
        // donottrack is always sent: 1 when limit ad tracking is on, 0 otherwise.
        if (com.soltebex.sdk.perf.util.MNGUtils.isLimitAdTrackingEnabled()) {
            buildUpon.appendQueryParameter("donottrack", "1");
        } else {
            buildUpon.appendQueryParameter("donottrack", "0");
        }
        buildUpon.appendQueryParameter("connection_type", this.connectionType);
        // Coordinates are always sent, and an unset location goes out as 0.0 for both.
        buildUpon.appendQueryParameter("long", Double.toString(this.longitude));
        buildUpon.appendQueryParameter("lat", Double.toString(this.latitude));
        if (this.age != null) {
            buildUpon.appendQueryParameter("age", this.age);
        }
        if (this.zip != null) {
            buildUpon.appendQueryParameter("zip", this.zip);
        }
        if (this.gender != null) {
            buildUpon.appendQueryParameter("gender", this.gender.getGender());
        }
        // With the constructor's -1 defaults, neither w nor h appears.
        if (this.width > 0 && this.height > 0) {
            buildUpon.appendQueryParameter("w", "" + this.width);
            buildUpon.appendQueryParameter("h", "" + this.height);
        }
        if (this.vastConfig != null) {
            buildUpon.appendQueryParameter("c_vast", this.vastConfig);
        }
        if (this.infeedConfig != null) {
            buildUpon.appendQueryParameter("c_infeed", this.infeedConfig);
        }
        if (this.parallaxConfig != null) {
            buildUpon.appendQueryParameter("c_parallax", this.parallaxConfig);
        }
        if (this.screenWidth > 0 && this.screenHeight > 0) {
            buildUpon.appendQueryParameter("sc_w", "" + this.screenWidth);
            buildUpon.appendQueryParameter("sc_h", "" + this.screenHeight);
        }
        // mccmnc is read directly from the TelephonyManager here rather than from a collected
        // field.
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            buildUpon.appendQueryParameter("mccmnc", String.valueOf(telephonyManager.getNetworkOperator()));
        }
        // The display density is sent as the pixel ratio, for example 2.75 on a device where 1 dp
        // spans 2.75 px.
        buildUpon.appendQueryParameter("pxratio", String.valueOf(getContext().getResources().getDisplayMetrics().density));
        if (this.carrier != null && !this.carrier.isEmpty()) {
            buildUpon.appendQueryParameter("carrier", this.carrier);
        }
        buildUpon.appendQueryParameter("appName", com.soltebex.sdk.perf.util.MNGUtils.getAppName(this.context));
        buildUpon.appendQueryParameter("bundleId", this.bundleId);
        if (this.locale != null && !this.locale.isEmpty()) {
            buildUpon.appendQueryParameter("locale", this.locale);
        }
        buildUpon.appendQueryParameter("osVersion", Build.VERSION.RELEASE);
        if (this.target != null && !this.target.isEmpty()) {
            buildUpon.appendQueryParameter("tgt", this.target);
        }
        if (this.videoEnabled.booleanValue()) {
            buildUpon.appendQueryParameter("c_video", "1");
        } else {
            buildUpon.appendQueryParameter("c_video", "0");
        }
        // GDPR applicability is always sent, while the TCF consent string and its format marker
        // are added only when a string is stored.
        buildUpon.appendQueryParameter("gdpr", MNGUtilsCmp.getIABConsentSubjectToGDPR(this.context));
        String consentStringTCF = MNGUtilsCmp.getConsentStringTCF(this.context);
        if (consentStringTCF != null) {
            buildUpon.appendQueryParameter("consent[1][format]", "IABTCF_TCString");
            buildUpon.appendQueryParameter("consent[1][value]", consentStringTCF);
        }
        // The consent failure note is read from the CMP shared preferences under a key that ends
        // with the app preferences' suffix. Any exception here leaves consent[1][error] out and
        // lets the build continue.
        try {
            String string = this.context.getSharedPreferences("com.madvertise.cmp.pref", Context.MODE_PRIVATE).getString("Madvertise_Consent_Failed_" + new AppPreferences(this.context).getKeySuffix(), null);
            if (string != null) {
                buildUpon.appendQueryParameter("consent[1][error]", string);
            }
        } catch (Exception unused) {
        }
        // c_omsdk is flagged only when the OM SDK class can be found at runtime.
        if (com.soltebex.sdk.perf.util.MNGUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            buildUpon.appendQueryParameter("c_omsdk", "1");
        }
        // Extra parameters come as "key=value" pairs separated by ';'
        String[] split = this.extraParams.split(";");
        // Only pieces that split into exactly two non-empty parts are appended. For example,
        // "a=1;b=2" adds a and b, while "c=1=2" and "d=" are skipped because they split into three
        // parts and one part.
        for (int i = 0; i < split.length; i++) {
            String[] pair = split[i].split("=");
            if (pair.length == 2) {
                String key = pair[0];
                String value = pair[1];
                if (key != null && value != null && !key.equals("") && !value.equals("")) {
                    buildUpon.appendQueryParameter(key, value);
                }
            }
        }
        try {
            // Model and brand are URL-encoded as UTF-8 before they are added; if the encoding
            // fails, the remaining additions in this block are skipped.
            buildUpon.appendQueryParameter("model", URLEncoder.encode(Build.MODEL, "UTF-8"));
            buildUpon.appendQueryParameter("brand", URLEncoder.encode(Build.BRAND, "UTF-8"));
        } catch (UnsupportedEncodingException unused2) {
        }
        return buildUpon.build().toString();
    }

    public String getAdvertisingId() {
        return this.advertisingId;
    }

    /**
     * Reads values in the order writeToParcel writes them. A gender of -1 means null, and any
     * other value is an index into MNGGender.values(). The context, keyword, response format and
     * screen size are not in the parcel, so they keep their field defaults of null or -1, and the
     * video flag stays FALSE.
     */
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
