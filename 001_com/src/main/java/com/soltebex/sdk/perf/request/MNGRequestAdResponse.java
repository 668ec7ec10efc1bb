package com.soltebex.sdk.perf.request;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.appsfire.global.AdConstants;
import com.soltebex.sdk.appsfire.model.AdStrings;
import com.soltebex.sdk.appsfire.util.AdUtils;
import com.soltebex.sdk.perf.bidding.BluestackBiddingResponse;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.ClickType;
import com.soltebex.sdk.perf.util.CornerPosition;
import com.soltebex.sdk.perf.util.MNGAdFormat;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.util.MNGVastConfiguration;
import com.soltebex.sdk.perf.video.util.MNGVideoSettings;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.MAdvertiseViewabilitySettings;
import com.soltebex.util.MNGDebugLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class MNGRequestAdResponse implements Parcelable {

    private static final String TAG = MNGRequestAdResponse.class.getSimpleName();

    private String mContentUrl = "";
    private String mTemplate = "";
    private String mContent = "";
    private String mPublisherId = "";
    private String mUrlClick;
    private String mTitle;
    private String mDescription;
    private String mCategory;
    private String mPrice;
    private String mCTAText;
    private String mIconURL;
    private String mBaseUrl;
    private String mCloseImageUrl;
    private String mOMScriptUrl;
    private String mOMScript;
    private String mOMVerificationScriptURL;
    private String mOMVendorKey;
    private String mOMVerificationParams;
    private String mViewabilityUrl;
    private int mMaxViewabilityTime = 0;
    private String mHtmlContent;
    private String mAdChoiceImageUrl;
    private String mAdChoiceUrl;
    private double mAverageUserRating;
    private String[] mScreenshotURLs;
    private String[] mVideoURLs;
    private String[] mVastUrls;
    private String[] mUrlImpressions;
    private String[] mScriptImpressions;
    private String[] mClickTrackers;
    private int mBackground = Color.WHITE;
    private int mRefresh;
    private int mAdId;
    private int mAutoclose;
    private int mCloseAppearanceDelay;
    private int mDuration;
    private int mAutoplay;
    private int mRatingCount;
    private int mPreferredHeight;
    private int mPreferredWidth;
    private long expire;
    private boolean mMraid;
    private boolean mVast = false;
    private boolean mIsVpaid = false;
    private MAdvertiseViewabilitySettings mViewabilitySettings;
    private MNGAdFormat mFormat;
    private ClickType mClicktype;
    private AdType mType;
    private CornerPosition mAdChoicePosition = CornerPosition.TOPRIGHT;
    private CornerPosition mClosePosition = CornerPosition.TOPRIGHT;

    private MNGVideoSettings mVideoSettings;
    private MNGRequestBuilder mMNGRequestBuilder;
    private MNGVastConfiguration mVastConfig;
    private BluestackBiddingResponse mBluestackBiddingResponse;

    public MNGRequestAdResponse(MNGRequestBuilder mMNGRequestBuilder) {
        this.mMNGRequestBuilder = mMNGRequestBuilder;
    }

    public MNGRequestAdResponse(final Parcel in) {
        mContentUrl = in.readString();
        mBackground = in.readInt();
        int tmpMFormat = in.readInt();
        mFormat = tmpMFormat == -1 ? null : MNGAdFormat.values()[tmpMFormat];
        int tmpMClicktype = in.readInt();
        mClicktype = tmpMClicktype == -1 ? null : ClickType.values()[tmpMClicktype];
        mUrlClick = in.readString();
        mRefresh = in.readInt();
        mContent = in.readString();
        mAdId = in.readInt();
        mAutoclose = in.readInt();
        int tmpMType = in.readInt();
        mType = tmpMType == -1 ? null : AdType.values()[tmpMType];
        mUrlImpressions = in.createStringArray();
        int tmpMClosePosition = in.readInt();
        mClosePosition = tmpMClosePosition == -1 ? null : CornerPosition.values()[tmpMClosePosition];
        mCloseAppearanceDelay = in.readInt();
        mDuration = in.readInt();
        mMraid = in.readByte() != 0x00;
        mMNGRequestBuilder = in.readParcelable(MNGRequestBuilder.class.getClassLoader());
        mTitle = in.readString();
        mDescription = in.readString();
        mCategory = in.readString();
        mPrice = in.readString();
        mCTAText = in.readString();
        mIconURL = in.readString();
        mScreenshotURLs = in.createStringArray();
        mVideoURLs = in.createStringArray();
        mAutoplay = in.readInt();
        mRatingCount = in.readInt();
        mAverageUserRating = in.readDouble();
        mPublisherId = in.readString();
        mVast = in.readByte() != 0x00;
        mVastConfig = in.readParcelable(MNGRequestBuilder.class.getClassLoader());
        mAdChoiceImageUrl = in.readString();
        mAdChoiceUrl = in.readString();
        mIsVpaid = in.readByte() != 0x00;
        mScriptImpressions = in.createStringArray();
        mClickTrackers = in.createStringArray();
        int tmpMAdChoicePosition = in.readInt();
        mAdChoicePosition = tmpMAdChoicePosition == -1 ? null : CornerPosition.values()[tmpMAdChoicePosition];
        mVideoSettings = in.readParcelable(MNGVideoSettings.class.getClassLoader());
        mPreferredHeight = in.readInt();
        mPreferredWidth = in.readInt();
        mBaseUrl = in.readString();
        mVastUrls = in.createStringArray();
        mCloseImageUrl = in.readString();
        mOMScriptUrl = in.readString();
        mOMScript = in.readString();
        mHtmlContent = in.readString();
        mOMVendorKey = in.readString();
        mOMVerificationParams = in.readString();
        mOMVerificationScriptURL = in.readString();
        mViewabilitySettings = in.readParcelable(MAdvertiseViewabilitySettings.class.getClassLoader());
        mViewabilityUrl = in.readString();
        mMaxViewabilityTime = in.readInt();
        mTemplate = in.readString();
        mBluestackBiddingResponse = in.readParcelable(BluestackBiddingResponse.class.getClassLoader());
    }

    public int getAdId() {
        return mAdId;
    }

    public int getCloseAppearanceDelay() {
        return mCloseAppearanceDelay;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getMaxViewabilityTime() {
        return mMaxViewabilityTime;
    }

    public int getBackground() {
        return mBackground;
    }

    public int getAutoplay() {
        return mAutoplay;
    }

    public int getPreferredHeight() {
        return mPreferredHeight;
    }

    public int getPreferredWidth() {
        return mPreferredWidth;
    }

    public int getRefresh() {
        return mRefresh;
    }

    public int getAutoclose() {
        return mAutoclose;
    }

    public int getUserRatingCount() {
        return mRatingCount;
    }

    public double getAverageUserRating() {
        return mAverageUserRating;
    }

    public String getContent() {
        return mContent;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public String getPublisherId() {
        return mPublisherId;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAdChoiceImageUrl() {
        return mAdChoiceImageUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getCloseImageUrl() {
        return mCloseImageUrl;
    }

    public String getAdChoiceUrl() {
        return mAdChoiceUrl;
    }

    public String getHtmlContent() {
        return mHtmlContent;
    }

    public String getUrlClick() {
        return mUrlClick;
    }

    public String getCTAText() {
        return mCTAText;
    }

    public String getIconURL() {
        return mIconURL;
    }

    public String[] getVastUrls() {
        return mVastUrls;
    }

    public String[] getScriptImpressions() {
        return mScriptImpressions;
    }

    public String[] getClickTrackers() {
        return mClickTrackers;
    }

    public String[] getUrlImpressions() {
        return mUrlImpressions;
    }

    public String[] getScreenshotURLs() {
        return mScreenshotURLs;
    }

    public String[] getVideoURLs() {
        return mVideoURLs;
    }

    public String getOmScriptUrl() {
        return mOMScriptUrl;
    }

    public String getOmScript() {
        return mOMScript;
    }

    public String getOMVendorKey() {
        return mOMVendorKey;
    }

    public String getOMVerificationParams() {
        return mOMVerificationParams;
    }

    public String getOMVerificationScriptURL() {
        return mOMVerificationScriptURL;
    }

    public MAdvertiseViewabilitySettings getViewabilitySettings() {
        return mViewabilitySettings;
    }

    public MNGVastConfiguration getVastConfiguration() {
        return mVastConfig;
    }

    public ClickType getClicktype() {
        return mClicktype;
    }

    public MNGRequestBuilder getRequestBuilder() {
        return mMNGRequestBuilder;
    }

    public BluestackBiddingResponse getBluestackBiddingResponse() {
        return mBluestackBiddingResponse;
    }

    public MNGVideoSettings getVideoSettings() {
        return mVideoSettings;
    }

    public CornerPosition getAdChoicePosition() {
        return mAdChoicePosition;
    }

    public CornerPosition getClosePosition() {
        return mClosePosition;
    }

    public AdType getType() {
        return mType;
    }

    public MNGAdFormat getFormat() {
        return mFormat;
    }

    public boolean isMraid() {
        return mMraid;
    }

    public boolean isVast() {
        return mVast;
    }

    public boolean isVideoAd() {
        return mVideoURLs != null && mVideoURLs.length != 0;
    }

    public boolean hasNativeVast() {
        return mVastUrls != null && mVastUrls.length != 0;
    }

    public void setViewabilitySettings(MAdvertiseViewabilitySettings settings) {
        mViewabilitySettings = settings;
    }

    public void setClicktype(ClickType clicktype) {
        this.mClicktype = clicktype;
    }

    public void setVideoURLs(JSONArray videoUrlsJson) {
        if (videoUrlsJson != null) {
            mVideoURLs = new String[videoUrlsJson.length()];
            for (int i = 0; i < videoUrlsJson.length(); i++) {
                mVideoURLs[i] = videoUrlsJson.optString(i, "");
            }
        }
        else {
            mVideoURLs = new String[0];
        }
    }

    public void setBluestackBiddingResponse(BluestackBiddingResponse response) {
        mBluestackBiddingResponse = response;
    }

    public void setScreenshotURLs(JSONArray screenshotUrlsJson) {
        if (screenshotUrlsJson != null) {
            mScreenshotURLs = new String[screenshotUrlsJson.length()];
            for (int i = 0; i < screenshotUrlsJson.length(); i++) {
                mScreenshotURLs[i] = screenshotUrlsJson.optString(i, "");
            }
        }
        else {
            mScreenshotURLs = new String[0];
        }
    }

    public void setScriptImpressions(JSONArray scriptFilesUrlsJson) {
        if (scriptFilesUrlsJson == null) {
            mScriptImpressions = new String[0];
            return;
        }
        mScriptImpressions = new String[scriptFilesUrlsJson.length()];
        for (int i = 0; i < scriptFilesUrlsJson.length(); i++) {
            mScriptImpressions[i] = scriptFilesUrlsJson.optString(i, "");
        }
    }

    public void setClickTrackers(JSONArray clickTrackersJson) {
        if (clickTrackersJson == null) {
            mClickTrackers = new String[0];
            return;
        }
        mClickTrackers = new String[clickTrackersJson.length()];
        for (int i = 0; i < clickTrackersJson.length(); i++) {
            mClickTrackers[i] = clickTrackersJson.optString(i, "");
        }
    }

    public synchronized void callClickTrackers() {
        int i = 0;
        if ((getClickTrackers() == null) || (getClickTrackers().length == 0))
            return;

        try {
            while (i < getClickTrackers().length) {
                MNGUtils.callHttpURLBackground(getClickTrackers()[i]);
                i++;
            }
            mClickTrackers = new String[0];
        } catch (final Exception e) {
            return;
        }
    }

    public void setUrlImpressions(JSONArray jsonArray, MNGRequestBuilder mMNGRequestBuilder) {
        if (jsonArray == null) {
            mUrlImpressions = new String[0];
            return;
        }
        mUrlImpressions = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            mUrlImpressions[i] = MNGUtils.applayMacro(jsonArray.optString(i, ""), this.mAdId, this.mUrlClick, mMNGRequestBuilder, this.mPublisherId);
        }
    }

    public void setImpressionUrls(List<String> inpressionUrls) {
        if(inpressionUrls == null || inpressionUrls.isEmpty()) {
            mUrlImpressions = new String[0];
            return;
        }

        mUrlImpressions = new String[inpressionUrls.size()];
        for (int i = 0; i < inpressionUrls.size(); i++) {
            mUrlImpressions[i] = inpressionUrls.get(i);
        }
    }

    public void setUrlClick(String url, MNGRequestBuilder mMNGRequestBuilder) {
        this.mUrlClick = MNGUtils.applayMacro(url, this.mAdId, this.mUrlClick, mMNGRequestBuilder, this.mPublisherId);
    }

    public void setFormat(MNGAdFormat format) {
        this.mFormat = format;
    }

    public void setVideoSettings(final MNGVideoSettings videoSettings) {
        this.mVideoSettings = videoSettings;
    }

    public void setClosePosition(CornerPosition position) {
        this.mClosePosition = position;
    }

    public void setAdChoicePosition(CornerPosition position) {
        this.mAdChoicePosition = position;
    }

    public void setType(AdType type) {
        this.mType = type;
    }

    public void setVastMediaData(MNGVastConfiguration vastConfig) {
        this.mVastConfig = vastConfig;
    }

    public void setAutoplay(int autoplay) {
        this.mAutoplay = autoplay;
    }

    public void setUserRatingCount(int ratingCount) {
        this.mRatingCount = ratingCount;
    }

    public void setPreferredHeight(int height) {
        this.mPreferredHeight = height;
    }

    public void setPreferredWidth(int width) {
        this.mPreferredWidth = width;
    }

    public void setAdId(int mAdId) {
        this.mAdId = mAdId;
    }

    public void setCloseAppearanceDelay(int closeAppearanceDelay) {
        if (closeAppearanceDelay > 0)
            this.mCloseAppearanceDelay = closeAppearanceDelay * 1000;
    }

    public void setDuration(int mDuration) {
        if (mDuration > 0)
            this.mDuration = mDuration * 1000;
    }

    public void setRefresh(final int mRefresh) {
        this.mRefresh = mRefresh * 1000;
    }

    public void setAutoclose(int mAutoclose) {
        this.mAutoclose = mAutoclose;
    }

    public void setAverageUserRating(double averageUserRating) {
        this.mAverageUserRating = averageUserRating;
    }

    public void setBackground(String background) {
        if (background == null || background.trim().isEmpty()) {
            return;
        }

        // need to make sure that it starts with a #
        if (!background.startsWith("#")) {
            background = "#" + background;
        }

        try {
            mBackground = Color.parseColor(background);
        } catch (final IllegalArgumentException e) {
            mBackground = Color.WHITE;
        }
    }

    public void setContent(String content, MNGRequestBuilder mMNGRequestBuilder) {
        if(mVast){
            this.mContent = content;
        }
        else {
            this.mContent = MNGUtils.applayMacro(content, this.mAdId, this.mUrlClick, mMNGRequestBuilder, this.mPublisherId);
        }
    }

    public void setContentUrl(String contentUrl, MNGRequestBuilder mMNGRequestBuilder) {
        this.mContentUrl = MNGUtils.applayMacro(contentUrl, this.mAdId, this.mUrlClick, mMNGRequestBuilder, this.mPublisherId);
    }

    public void setPublisherId(String publisherId) {
        this.mPublisherId = publisherId;
    }

    public void setDescription(String description) {
        if(description == null) {
            description = "";
        }
        mDescription = description;
    }

    public void setCategory(String category) {
        if(category == null) {
            category = "";
        }
        mCategory = category;
    }

    public void setPrice(String price) {
        if(price == null) {
            price = "";
        }
        mPrice = price;
    }

    public void setTitle(String title) {
        if(title == null) {
            title = "";
        }
        mTitle = title;
    }

    public void setAdChoiceImageUrl(String adChoiceImageUrl) {
        this.mAdChoiceImageUrl = adChoiceImageUrl;
    }

    public void setBaseUrl(final String mBaseUrl) {
        if (mBaseUrl != null) {
            if (mBaseUrl.contains("http")) {
                this.mBaseUrl = mBaseUrl;
            } else {
                this.mBaseUrl = "https:" + mBaseUrl;
            }
        } else {
            this.mBaseUrl = mBaseUrl;
        }
    }

    public void setVastUrls(JSONArray vastUrls) {
        if (vastUrls != null) {
            mVastUrls = new String[vastUrls.length()];
            for (int i = 0; i < vastUrls.length(); i++) {
                mVastUrls[i] = vastUrls.optString(i, "");
            }
        }
        else {
            mVastUrls = new String[0];
        }
    }

    public void setCloseImageUrl(String closeImageUrl) {
        this.mCloseImageUrl = closeImageUrl;
    }

    public void setAdChoiceUrl(String adChoiceUrl) {
        this.mAdChoiceUrl = adChoiceUrl;
    }

    public void setHtmlContent(String htmlContent) {
        this.mHtmlContent = htmlContent;
    }

    public void setCTAText(String ctaText) {
        if (ctaText == null) {
            String language = Locale.getDefault().getLanguage();
            if (AdUtils.localizedStrings != null && AdUtils.localizedStrings.get(language) != null) {
                ctaText = ((AdStrings) AdUtils.localizedStrings.get(language)).getCtaText();
            } else {
                ctaText = AdConstants.DEFAULT_CTA_TEXT;
            }
        }
        this.mCTAText = ctaText;
    }

    public void setIconURL(String iconURL) {
        if(iconURL == null) {
            iconURL = "";
        }
        mIconURL = iconURL;
    }

    public void setTemplate(String template) {
        this.mTemplate = template;
    }

    public void setOMVendorKey(String omVendorKey) {
        mOMVendorKey = omVendorKey;
    }

    public void setOMVerificationParams(String omVerificationParams) {
        mOMVerificationParams = omVerificationParams;
    }

    public void setOmVerificationScriptUrl(String omVerificationScriptUrl) {
        mOMVerificationScriptURL = omVerificationScriptUrl;
    }

    public void setViewabilityUrl(String viewabilityUrl) {
        mViewabilityUrl = viewabilityUrl;
    }

    public void setMaxViewabilityTime(int maxTime) {
        mMaxViewabilityTime = maxTime;
    }

    public void setOMScriptUrl(String mOMScriptUrl) {
        if(mOMScriptUrl == null) {
            return;
        }
        this.mOMScriptUrl = mOMScriptUrl;
    }

    public void setOmScript(String mOMScript) {
        this.mOMScript = mOMScript;
    }

    /**
     * @param mraid the mraid to set
     */
    public void setMraid(boolean mraid) {
        this.mMraid = mraid;
    }

    public void setVast(boolean vast) {
        this.mVast = vast;
    }

    public synchronized void callAdImpressionUrl() {
        MNGDebugLog.d(TAG, "Calling ImpressionUrl.");
        for (int i = 0; i < getUrlImpressions().length; i++) {
            MNGUtils.callHttpURLBackground(getUrlImpressions()[i]);
        }
        mUrlImpressions = new String[0];
        MNGDebugLog.d(TAG, "Finish ImpressionUrl call.");
    }

    public synchronized void callViewabilityUrl(float currentTimeInSec, float completedTimeInSec) {
        if (mViewabilityUrl == null) {
            return;
        }
        final String callingUrl = mViewabilityUrl
                .replace("soltebex:viewabilityperiod", String.valueOf(currentTimeInSec))
                .replace("soltebex:viewabilitytotalperiod", String.valueOf(completedTimeInSec));
        MNGUtils.callHttpURLBackground(callingUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentUrl);
        dest.writeInt(mBackground);
        dest.writeInt(mFormat == null ? -1 : mFormat.ordinal());
        dest.writeInt(mClicktype == null ? -1 : mClicktype.ordinal());
        dest.writeString(mUrlClick);
        dest.writeInt(mRefresh);
        dest.writeString(mContent);
        dest.writeInt(mAdId);
        dest.writeInt(mAutoclose);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeStringArray(mUrlImpressions);
        dest.writeInt(mClosePosition == null ? -1 : mClosePosition.ordinal());
        dest.writeInt(mCloseAppearanceDelay);
        dest.writeInt(mDuration);
        dest.writeByte((byte) (mMraid ? 1 : 0));
        dest.writeParcelable(mMNGRequestBuilder, flags);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mCategory);
        dest.writeString(mPrice);
        dest.writeString(mCTAText);
        dest.writeString(mIconURL);
        dest.writeStringArray(mScreenshotURLs);
        dest.writeStringArray(mVideoURLs);
        dest.writeInt(mAutoplay);
        dest.writeInt(mRatingCount);
        dest.writeDouble(mAverageUserRating);
        dest.writeString(mPublisherId);
        dest.writeByte((byte) (mVast ? 1 : 0));
        dest.writeParcelable(mVastConfig, flags);
        dest.writeString(mAdChoiceImageUrl);
        dest.writeString(mAdChoiceUrl);
        dest.writeByte((byte) (mIsVpaid ? 1 : 0));
        dest.writeStringArray(mScriptImpressions);
        dest.writeStringArray(mClickTrackers);
        dest.writeInt(mAdChoicePosition == null ? -1 : mAdChoicePosition.ordinal());
        dest.writeParcelable(mVideoSettings, flags);
        dest.writeInt(mPreferredHeight);
        dest.writeInt(mPreferredWidth);
        dest.writeString(mBaseUrl);
        dest.writeStringArray(mVastUrls);
        dest.writeString(mCloseImageUrl);
        dest.writeString(mOMScriptUrl);
        dest.writeString(mOMScript);
        dest.writeString(mHtmlContent);
        dest.writeString(mOMVendorKey);
        dest.writeString(mOMVerificationParams);
        dest.writeString(mOMVerificationScriptURL);
        dest.writeParcelable(mViewabilitySettings, flags);
        dest.writeString(mViewabilityUrl);
        dest.writeInt(mMaxViewabilityTime);
        dest.writeString(mTemplate);
        dest.writeParcelable(mBluestackBiddingResponse, flags);
    }

    public static final Parcelable.Creator<MNGRequestAdResponse> CREATOR = new Parcelable.Creator<MNGRequestAdResponse>() {
        @Override
        public MNGRequestAdResponse createFromParcel(final Parcel in) {
            return new MNGRequestAdResponse(in);
        }

        @Override
        public MNGRequestAdResponse[] newArray(final int size) {
            return new MNGRequestAdResponse[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MNGRequestAdResponse [contentUrl=");
        builder.append(this.mContentUrl);
        builder.append(", background=");
        builder.append(mBackground);
        builder.append(", template=");
        builder.append(mTemplate);
        builder.append(", format=");
        builder.append(mFormat);
        builder.append(", clicktype=");
        builder.append(mClicktype);
        builder.append(", urlClick=");
        builder.append(mUrlClick);
        builder.append(", refresh=");
        builder.append(mRefresh);
        builder.append(", content=");
        builder.append(mContent);
        builder.append(", adId=");
        builder.append(mAdId);
        builder.append(", autoclose=");
        builder.append(mAutoclose);
        builder.append(", type=");
        builder.append(mType);
        builder.append(", urlImpressions=");
        builder.append(Arrays.toString(mUrlImpressions));
        builder.append(", scriptImpressions=");
        builder.append(Arrays.toString(mScriptImpressions));
        builder.append(", closePosition=");
        builder.append(mClosePosition);
        builder.append(", closeAppearanceDelay=");
        builder.append(mCloseAppearanceDelay);
        builder.append(", duration=");
        builder.append(mDuration);
        builder.append(", mraid=");
        builder.append(mMraid);
        builder.append(", title=");
        builder.append(mTitle);
        builder.append(", category= ");
        builder.append(mCategory);
        builder.append(", price= ");
        builder.append(mPrice);
        builder.append(", cTAText= ");
        builder.append(mCTAText);
        builder.append(", iconURL=");
        builder.append(mIconURL);
        builder.append(", screenshotURLs= ");
        builder.append(Arrays.toString(mScreenshotURLs));
        builder.append(", ratingCount=");
        builder.append(mRatingCount);
        builder.append(", averageUserRating=");
        builder.append(mAverageUserRating);
        builder.append(", videoURLs= ");
        builder.append(Arrays.toString(mVideoURLs));
        builder.append("], vast urls= ");
        builder.append(Arrays.toString(mVastUrls));
        builder.append(", adChoiceImageUrl= ");
        builder.append(mAdChoiceImageUrl);
        builder.append(", adChoiceUrl= ");
        builder.append(mAdChoiceUrl);
        builder.append(", adChoicePosition= ");
        builder.append(mAdChoicePosition);
        return builder.toString();
    }

    public Boolean isRegularHTMLAd() {
        return !isMraid() && getFormat() == MNGAdFormat.HTML;
    }

    public Boolean isMraidHTMLAd() {
        return !isVast() && isMraid();
    }

    public boolean isRegularVastAd() {
        return isVast() && !mVastConfig.getMediaFile().isVpaid();
    }

    public int getVastPreloadDuration() {
        return Math.min(mVastConfig.getDuration() / 2, 10000);
    }

    public long getExpire(){return expire;}

    public void setExpire(long expire){this.expire = expire; }
}
