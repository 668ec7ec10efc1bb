/*
 * Adapts the Flurry SDK to the SolteBexAdapter contract for banner, interstitial and native ads.
 * The constructor reads the API key and ad space id from the parameters and initialises
 * FlurryAgent. Each create method checks both ids, attaches this adapter as listener, calls the
 * inherited scheduleTimer and fetches. Flurry's callbacks come in three overloaded sets, one per
 * ad class, and pass fetch, error, click and close events on to the base class hooks while
 * ignoring most others. Native results are mapped from named assets into an MNGNativeObject.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;

import java.util.HashMap;

public class MNGFlurryAdapter extends SolteBexAdapter implements FlurryAdBannerListener,
        FlurryAdInterstitialListener, FlurryAdNativeListener,
        MNGNativeObject.MNGNativeObjectListener {

    /**
     * Both ids come from the constructor parameters; isValidId rejects any request when either is
     * null or empty.
     */
    private String mFlurryApiKey;
    private String mAdSpaceId;

    /* Banner ads variables */
    private FlurryAdBanner mBanner = null;
    /**
     * Container the Flurry banner renders into; the same view is handed to bannerDidLoad.
     */
    private FrameLayout mBannerAdLayout;

    /* Interstitial ads variables */
    private FlurryAdInterstitial mInterstitial;

    /* Native ads variables */
    private FlurryAdNative mAdNative;
    /**
     * Built in the native onFetched; setMediaContainer does nothing until it exists.
     */
    private MNGNativeObject mMNGNativeObject;

    public MNGFlurryAdapter(HashMap<String, String> parameters, Context context,
            Handler timerHandler, int timeOut) {
        super(parameters, context, timerHandler, timeOut);
        mFlurryApiKey = mParameters.get("FLURRY_API_KEY");
        mAdSpaceId = mParameters.get("ADSPACEID");

        // An IllegalArgumentException from init is logged and swallowed, so the adapter is still
        // constructed; isValidId then blocks requests if a key is null or empty.
        try {
            FlurryAgent.init(mContext, mFlurryApiKey);
        } catch (IllegalArgumentException e) {
            MNGDebugLog.e(TAG, "IllegalArgumentException thrown: " + e.toString());
        }
    }

    @Override
    public boolean createBanner(MNGFrame adSize, MNGPreference adPreferences) {

        if (!isValidId()) {
            return false;
        }

        mBannerAdLayout = new FrameLayout(mContext);

        // The layout is sized in pixels, but mPreferredHeight keeps the requested dp height; e.g.
        // if convertDpToPixel turns a 50 dp height into 100, the frame is 100 px tall while
        // mPreferredHeight stays 50.
        int widthPX = (int) MNGUtils.convertDpToPixel(adSize.getWidth(), mContext);
        mPreferredHeight = adSize.getHeight();
        int heightPX = (int) MNGUtils.convertDpToPixel(adSize.getHeight(), mContext);

        mBannerAdLayout.setLayoutParams(new FrameLayout.LayoutParams(widthPX, heightPX));
        mBanner = new FlurryAdBanner(mContext, mBannerAdLayout, mAdSpaceId);

        mBanner.setListener(this);
        // Scheduled before fetchAd so the timer is running before any Flurry callback; the
        // interstitial and native requests follow the same order.
        scheduleTimer(mTimeOut);
        mBanner.fetchAd();
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference adPreferences, boolean autoLoadInterstitial) {

        if (!isValidId()) {
            return false;
        }

        // An interstitial fetch only loads the ad; it is shown later through displayInterstitial.
        mInterstitial = new FlurryAdInterstitial(mContext, mAdSpaceId);
        mInterstitial.setListener(this);
        scheduleTimer(mTimeOut);
        mInterstitial.fetchAd();

        return true;
    }

    @Override
    public boolean createNative(MNGPreference adPreferences) {

        if (!isValidId()) {
            return false;
        }

        mAdNative = new FlurryAdNative(mContext, mAdSpaceId);
        mAdNative.setListener(this);
        scheduleTimer(mTimeOut);
        mAdNative.fetchAd();

        return true;
    }

    @Override
    public void releaseMemory() {
        // Destroys each SDK object and the native wrapper, nulling each so a repeated call skips
        // them, then lets the base class release its own state.
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        if(mAdNative != null){
            mAdNative.destroy();
            mAdNative = null;
        }
        if(mMNGNativeObject != null){
            mMNGNativeObject.destroy();
            mMNGNativeObject = null;
        }
        super.releaseMemory();
    }

    @Override
    public boolean displayInterstitial() {

        // False when nothing was created or Flurry does not report the interstitial ready.
        if (isInterstitialReady()) {
            mInterstitial.displayAd();
            return true;
        }

        return false;
    }

    @Override
    public boolean isInterstitialReady() {

        if (mInterstitial != null) {
            return mInterstitial.isReady();
        }

        return false;
    }

    private boolean isValidId() {
        // Both the API key and the ad space id must be non-empty; if either is missing, the
        // message is logged and the check fails.
        if (mFlurryApiKey == null || mFlurryApiKey.equals("")
                || mAdSpaceId == null || mAdSpaceId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            return false;
        } else {
            return true;
        }
    }

    // Banner Ads Callbacks

    @Override
    public void onAppExit(FlurryAdBanner fam) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onClicked(FlurryAdBanner fam) {
        // Banner, interstitial and native clicks all reach the same inherited onAdClicked.
        onAdClicked();
    }

    @Override
    public void onCloseFullscreen(FlurryAdBanner fam) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onError(FlurryAdBanner fam, FlurryAdErrorType fent, int errorCode) {
        // Flurry reports only an error type and a numeric code, so both are joined into the
        // exception text, e.g. type FETCH with code 3 gives "Banner ad load error - Error type:
        // FETCH Code: 3".
        String error = "Banner ad load error - Error type: " + fent +
                " Code: " + errorCode;
        bannerDidFail(new Exception(error));
    }

    @Override
    public void onFetched(FlurryAdBanner fam) {
        // The load is reported with the container created in createBanner, then displayAd renders
        // the fetched banner into that same container.
        bannerDidLoad(mBannerAdLayout, mPreferredHeight);
        mBanner.displayAd();
    }

    @Override
    public void onRendered(FlurryAdBanner fam) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onShowFullscreen(FlurryAdBanner fam) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onVideoCompleted(FlurryAdBanner fam) {
        /* We do nothing for this callback in this adapter */
    }

    // Interstitial Ads Callbacks

    @Override
    public void onAppExit(FlurryAdInterstitial fai) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onClicked(FlurryAdInterstitial fai) {
        onAdClicked();
    }

    @Override
    public void onClose(FlurryAdInterstitial fai) {
        // Closing is the only interstitial lifecycle event reported to the base class; onDisplay
        // is ignored.
        interstitialDisappear();
    }

    @Override
    public void onDisplay(FlurryAdInterstitial fai) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onError(FlurryAdInterstitial fai, FlurryAdErrorType fent, int errorCode) {
        // Uses the same message shape as the banner error with a different prefix, and goes to the
        // interstitial failure hook.
        String error = "interstitial ad load error - Error type: "
                + fent + " Code: " + errorCode;
        interstitialDidFail(new Exception(error));
    }

    @Override
    public void onFetched(FlurryAdInterstitial fai) {
        // Only signals that the ad is ready; showing it waits for displayInterstitial.
        interstitialDidLoad();
    }

    @Override
    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onVideoCompleted(FlurryAdInterstitial fai) {
        /* We do nothing for this callback in this adapter */
    }

    // Native Ads Callbacks

    @Override
    public void onAppExit(FlurryAdNative flurryAdNative) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onClicked(FlurryAdNative flurryAdNative) {
        onAdClicked();
    }

    /**
     * Expand, collapse, fullscreen, impression and app-exit events for native ads are not passed
     * on to the base class.
     */
    @Override
    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onCollapsed(FlurryAdNative flurryAdNative) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onError(FlurryAdNative flurryAdNative,
                        FlurryAdErrorType flurryAdErrorType, int errorCode) {
        // Built the same way as the banner and interstitial messages and sent to the native
        // failure hook.
        String error = "native ad load error - Error type: "
                + flurryAdErrorType + " Code: " + errorCode;
        nativeObjectDidFail(new Exception(error));
    }

    @Override
    public void onExpanded(FlurryAdNative flurryAdNative) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onFetched(FlurryAdNative flurryAdNative) {
        // The wrapper is built from the fetched ad and stored, so setMediaContainer and
        // releaseMemory can reach it.
        mMNGNativeObject = buildNativeObject(flurryAdNative, mContext);
        nativeObjectDidLoad(mMNGNativeObject);
    }

    @Override
    public void onImpressionLogged(FlurryAdNative flurryAdNative) {
        /* We do nothing for this callback in this adapter */
    }

    @Override
    public void onShowFullscreen(FlurryAdNative flurryAdNative) {
        /* We do nothing for this callback in this adapter */
    }

    /**
     * Each Flurry asset is looked up by name and copied only when present, so a missing asset
     * leaves that field unset. The mapping is headline to title, appCategory to social context,
     * summary to body, callToAction to call to action, secImage to icon and secHqImage to cover.
     */
    private MNGNativeObject buildNativeObject(FlurryAdNative flurryAdNative, Context context) {
        MNGNativeObject mngNative = new MNGNativeObject(context, this);

        /* Title from flurry */
        if(flurryAdNative.getAsset("headline") != null)
            mngNative.setTitle(flurryAdNative.getAsset("headline").getValue());
        if(flurryAdNative.getAsset("appCategory") != null)
            mngNative.setSocialContext(flurryAdNative.getAsset("appCategory").getValue());
        if(flurryAdNative.getAsset("summary") != null)
            mngNative.setBody(flurryAdNative.getAsset("summary").getValue());
        if(flurryAdNative.getAsset("callToAction") != null)
            mngNative.setCallToAction(flurryAdNative.getAsset("callToAction").getValue());
        mngNative.setPriceType(MNGPriceType.MNGPriceTypeUnknown);
        if(flurryAdNative.getAsset("secImage") != null)
            mngNative.setAdIconUrl(flurryAdNative.getAsset("secImage").getValue());
        if(flurryAdNative.getAsset("secHqImage") != null)
            mngNative.setAdCoverImageUrl(flurryAdNative.getAsset("secHqImage").getValue());
        // Stays null when secHqBrandingLogo is absent; the value is passed to getFlurryBadge
        // either way, and the view it returns is rendered to a bitmap for the badge.
        String sponsorMarkerUrl = null;
        if(flurryAdNative.getAsset("secHqBrandingLogo") != null)
            sponsorMarkerUrl = flurryAdNative.getAsset("secHqBrandingLogo").getValue();
        mngNative.setBadge(MNGUtils.getBitmapFromView(
                MNGNativeObject.getFlurryBadge(mContext, sponsorMarkerUrl)));
        return mngNative;
    }

    @Override
    public void registerViewForInteraction(View adClickView) {
        if(mAdNative != null){
            // Flurry tracks interaction on the given view; the call is ignored when no native ad
            // was created.
            mAdNative.setTrackingView(adClickView);
        }
    }

    @Override
    public void setMediaContainer(ViewGroup mediaContainer) {
        // Requires a fetched native ad: video ads load their videoUrl asset straight into the
        // container, and any other ad shows its cover image through the native object.
        if(mMNGNativeObject != null){
            if (mAdNative != null && mAdNative.isVideoAd()) {
                mAdNative.getAsset("videoUrl").loadAssetIntoView(mediaContainer);
                mediaContainer.requestLayout();
            }else{
               mMNGNativeObject.displayCoverIamge(mediaContainer);
            }
        }
    }

}
