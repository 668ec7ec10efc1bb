/*
 * Adapts the com.soltebex.sdk ad objects to SolteBex banners, interstitials and native objects.
 * Banners 50 high or less load a himono banner. Taller banners and all interstitials load one
 * displayable native ad. On success that ad becomes a sashimi view sized by the frame or, for
 * interstitials, a sushi ad taken at display time. Native requests load an MNGNativeAd and map its
 * fields into an MNGNativeObject, which calls back here for click registration and cover display.
 * Each create call starts the base timeout first, and every SDK callback is routed by mAdsType to
 * the base-class delivery methods.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.sdk.appsfire.MNGAFUtils;
import com.soltebex.sdk.listener.MNGHimonoAdListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.listener.MNGSashimiAdListener;
import com.soltebex.sdk.listener.MNGSushiAdListener;
import com.soltebex.sdk.nativead.MNGDisplayableNativeAd;
import com.soltebex.sdk.nativead.MNGHimonoAd;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.nativead.MNGSashimiAd;
import com.soltebex.sdk.nativead.MNGSushiAd;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;

import java.util.HashMap;

/**
 * Acts as listener for every ad object it creates and for the native objects it builds, so all
 * callbacks land on this one instance.
 */
public class MNGAppsFireAdapter extends SolteBexAdapter implements MNGNativeAdListener, MNGSushiAdListener, MNGHimonoAdListener, MNGSashimiAdListener, MNGNativeObject.MNGNativeObjectListener {

    /**
     * Displayable ad that differs to numerous formats
     */
    private MNGDisplayableNativeAd mDisplayableNativeAd;

    /**
     * Sushi ad
     */
    private MNGSushiAd mSushiAd;

    /**
     * Sashimi ad
     */
    private MNGSashimiAd mSashimiAd;

    /**
     * Himono ad
     */
    private MNGHimonoAd mHimonoAd;

    /**
     * Native ad object
     */
    private MNGNativeAd mNativeAd;

    /**
     * Appsfire publisher id
     */
    private static String mAppsfirePublisherId;

    /**
     * Frame size
     */
    private MNGFrame mFrame;

    /**
     * AF ad sdk himono banner view default height
     */
    private final int mAFAdSDKHimonoBannerViewHeight = 50;

    /**
     * The MNGNativeObject
     */
    private MNGNativeObject mMNGNativeObject;

    public MNGAppsFireAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);

        // The id lives in a static field, so this overwrites the value seen by every other
        // instance of the adapter.
        mAppsfirePublisherId = parameters.get("s");
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        if (!isValidId()) {
            return false;
        }

        // The caller's frame is changed in place: any height of 250 or more becomes 300x250, so a
        // 320x400 request continues as 300x250.
        if (frame.getHeight() >= 250) {
            // Appsfire auto fit to (300 * 250)
            frame.setHeight(250);
            frame.setWidth(300);
        }

        mFrame = frame;

        mPreferredHeight = mFrame.getHeight();

        // Heights above 50 go to the displayable native ad and are sized again in setSashimiAd
        // once it loads; for example, 320x50 takes the himono path and 320x100 the sashimi path.
        if (mFrame.getHeight() > mAFAdSDKHimonoBannerViewHeight) {
            createAFSashimi();
        } else {
            createAFHimono();
        }

        return true;
    }

    private void createAFHimono() {
        mHimonoAd = new MNGHimonoAd(mContext, MNGAdSize.getSolteBexHeight50Banner(mFrame.getWidth()));

        // Fixed at 50 whatever the frame height, since this path only runs for heights of 50 or
        // less.
        mPreferredHeight = mAFAdSDKHimonoBannerViewHeight;

        mHimonoAd.setHimonoListener(this);

        // schedule the timeout
        scheduleTimer(mTimeOut);

        mHimonoAd.loadAd(mAppsfirePublisherId);
    }

    private void createAFSashimi() {
        requestDisplayableNativeAd();
    }

    /**
     * Shared by the sashimi banner and the interstitial; onAdLoaded decides from mAdsType which
     * result is produced.
     */
    private void requestDisplayableNativeAd() {
        mDisplayableNativeAd = new MNGDisplayableNativeAd(mContext, mAppsfirePublisherId);
        mDisplayableNativeAd.setNativeAdListener(this);

        // schedule the timeout
        scheduleTimer(mTimeOut);

        mDisplayableNativeAd.loadAd();
    }

    @Override
    public boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
        if (!isValidId()) {
            return false;
        }

        requestDisplayableNativeAd();

        return true;
    }

    @Override
    public boolean createNative(MNGPreference preference) {
        if (!isValidId()) {
            return false;
        }

        mNativeAd = new MNGNativeAd(mContext, mAppsfirePublisherId);
        mNativeAd.setNativeAdListener(this);

        // schedule the timeout
        scheduleTimer(mTimeOut);

        mNativeAd.loadAd();

        return true;
    }

    @Override
    public boolean displayInterstitial() {

        if (isInterstitialReady()) {
            // The sushi ad is only taken from the loaded displayable ad at display time. It gets
            // this adapter as its listener so that its dismissal reaches interstitialDisappear.
            mSushiAd = mDisplayableNativeAd.getSushiAd();
            mSushiAd.setSushiAdListener(this);
            mSushiAd.showAd();

            return true;
        }

        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        // Readiness is the load state of mDisplayableNativeAd; if no request was made, the result
        // is false.
        if (mDisplayableNativeAd != null)
            return mDisplayableNativeAd.isAdLoaded();

        return false;
    }

    private boolean isValidId() {
        if (mAppsfirePublisherId == null || mAppsfirePublisherId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            return false;
        }

        return true;
    }

    @Override
    public void onAdLoaded(MNGNativeAd nativeAd) {
        switch (mAdsType) {

            case SolteBexTypeBanner:

                // For banners the view is built now from the loaded ad, and setSashimiAd replaces
                // mPreferredHeight with the size it picked.
                setSashimiAd();

                bannerDidLoad(mSashimiAd.getView(), mPreferredHeight);
                break;

            case SolteBexTypeInterstitial:
                interstitialDidLoad();
                break;

            case SolteBexTypeNative:
                mMNGNativeObject = buildNativeObject(nativeAd, mContext);
                nativeObjectDidLoad(mMNGNativeObject);
                break;

            default:
                break;
        }
    }

    private void setSashimiAd() {
        // Sizes are banded by frame height: below 90 gives a minimal sashimi 50 high, 90 to 249 a
        // minimal one 90 high, and 250 or more the extended 250-high rectangle. A 320x120 frame
        // therefore reports 90.
        if (mFrame.getHeight() < 90) {
            mPreferredHeight = 50;
            mSashimiAd = mDisplayableNativeAd.getMinimalSashimiAd(MNGAdSize.getSolteBexHeight50Banner(mFrame.getWidth())); // 50 (minimal sashimi)
        } else if (mFrame.getHeight() < 250) {
            mPreferredHeight = 90;
            mSashimiAd = mDisplayableNativeAd.getMinimalSashimiAd(MNGAdSize.getSolteBexHeight90Banner(mFrame.getWidth())); // 90
        } else {
            mPreferredHeight = 250;
            mSashimiAd = mDisplayableNativeAd.getExtendedSashimiAd(MNGAdSize.getSolteBexSizeHeight250Rectangle()); // 250 (extended sashimi)
        }

        mSashimiAd.setSashimiAdListener(this);
    }

    @Override
    public void onError(MNGNativeAd nativeAd, Exception adsException) {
        // Uses the same routing as onAdLoaded, since banner, interstitial and native requests
        // share this listener method; other types are dropped.
        switch (mAdsType) {

            case SolteBexTypeBanner:
                bannerDidFail(adsException);
                break;

            case SolteBexTypeInterstitial:
                interstitialDidFail(adsException);
                break;

            case SolteBexTypeNative:
                nativeObjectDidFail(adsException);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdClicked(MNGNativeAd nativeAd) {

        // Every click callback below funnels into the base onAdClicked, which notifies the click
        // listener if one is set.
        onAdClicked();
    }

    public void onAdClicked(MNGSushiAd sushiAd) {
        onAdClicked();
    }

    @Override
    public void onInterstitialDismissed(MNGSushiAd sushiAd) {
        // Only the sushi dismissal is reported; the display events here and on sashimi ads report
        // nothing.
        interstitialDisappear();
    }

    @Override
    public void onInterstitialDisplayed(MNGSushiAd sushiAd) {

    }

    @Override
    public void himonoBannerViewDidFailToLoadAd(MNGHimonoAd bannerView, Exception exception) {
        bannerDidFail(exception);
    }

    @Override
    public void himonoBannerViewDidLoadAd(MNGHimonoAd bannerView) {
        // The stored MNGHimonoAd is itself passed as the banner view, with the fixed preferred
        // height of 50.
        bannerDidLoad(mHimonoAd, mPreferredHeight);
    }

    @Override
    public void himonoBannerViewDidRecordClick(MNGHimonoAd bannerView) {
        onAdClicked();
    }

    @Override
    public void onSashimiAdClicked(MNGSashimiAd sashimiAd) {
        onAdClicked();
    }

    @Override
    public void onSashimiAdDisplayed(MNGSashimiAd sashimiAd) {

    }

    @Override
    public void onSashimiAdSeen(MNGSashimiAd sashimiAd) {

    }

    @Override
    public void releaseMemory() {
        // Each SDK object is destroyed and cleared only if it was created. The base class then
        // stops waiting, cancels the timer and drops the listeners.
        if (mDisplayableNativeAd != null) {
            mDisplayableNativeAd.destroy();
            mDisplayableNativeAd = null;
        }

        if (mSashimiAd != null) {
            mSashimiAd.destroy();
            mSashimiAd = null;
        }

        if (mHimonoAd != null) {
            mHimonoAd.destroy();
            mHimonoAd = null;
        }

        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        if (mMNGNativeObject != null) {
            mMNGNativeObject.destroy();
            mMNGNativeObject = null;
        }
        super.releaseMemory();
    }

    MNGNativeObject buildNativeObject(MNGNativeAd nativeAdAppsFire, Context context) {
        // Passing this as the listener lets the native object call back into
        // registerViewForInteraction and setMediaContainer below.
        MNGNativeObject nativeObject = new MNGNativeObject(context, this);

        nativeObject.setTitle(nativeAdAppsFire.getTitle());

        nativeObject.setSocialContext(nativeAdAppsFire.getCategory());
        nativeObject.setBody(nativeAdAppsFire.getDescription());
        nativeObject.setCallToAction(nativeAdAppsFire.getCallToActionButtonText());

        nativeObject.setStarRating(nativeAdAppsFire.getAverageUserRating());

        nativeObject.setAdIconUrl(nativeAdAppsFire.getIconURL());

        nativeObject.setPriceText(nativeAdAppsFire.getPrice());

        // The price type comes from isFree alone, independent of the price text set above.
        if (nativeAdAppsFire.isFree())
            nativeObject.setPriceType(MNGPriceType.MNGPriceTypeFree);
        else
            nativeObject.setPriceType(MNGPriceType.MNGPriceTypePayable);

        // Only the first screenshot becomes the cover image; if there are none, no cover URL is
        // set.
        if (nativeAdAppsFire.getScreenshotURLs() != null && nativeAdAppsFire.getScreenshotURLs().length > 0) {
            nativeObject.setAdCoverImageUrl(nativeAdAppsFire.getScreenshotURLs()[0]);
        }

        nativeObject.setBadge(MNGAFUtils.getInstance().loadStaticBitmap(mContext, "adbadgedark.png").getBitmap());

        return nativeObject;
    }

    @Override
    public void registerViewForInteraction(View adClickView) {
        // Only native requests create mNativeAd, so for banner or interstitial requests this does
        // nothing.
        if (mNativeAd != null) {
            mNativeAd.registerViewForInteraction(adClickView);
        }
    }

    @Override
    public void setMediaContainer(ViewGroup mediaContainer) {
        // Until onAdLoaded has built a native object, the container is left untouched.
        if (mMNGNativeObject != null) {
            mMNGNativeObject.displayCoverIamge(mediaContainer);
        }
    }
}
