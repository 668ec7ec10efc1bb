/*
 * Wraps the Smart AdServer SDK for banners, interstitials and native ads, all built from siteId,
 * pageId and formatId parameters read once in the constructor. Banner and interstitial requests
 * report back through adLoadingCompleted and adLoadingFailed, which use mAdsType to choose the
 * banner or interstitial notification. Native requests come back through the native handler, which
 * wraps the SDK element in an MNGNativeObject. The element is kept so a caller can later register
 * a click view or fill a media container. releaseMemory destroys every SDK object held and nulls
 * the references before the base cleanup.
 */
package com.soltebex;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.SASNativeAdPlacement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;

public class MNGSASAdapter extends SolteBexAdapter implements SASAdView.AdResponseHandler, SASNativeAdManager.NativeAdResponseHandler, MNGNativeObject.MNGNativeObjectListener {

    private SASBannerView mBanner;
    private SASInterstitialView mInterstitial;
    /**
     * Set once the interstitial reports state 0, so a later state 2 is taken as a close only after
     * the ad was really shown.
     */
    private boolean mIntertitialExpanded;

    /**
     * True only when the "prefetch" parameter parses to 1; banner and interstitial then use
     * displayAndPrefetchAd instead of loadAd.
     */
    private boolean mIsPrefetch;

    private SASNativeAdManager mSASNativeManager;
    private SASNativeAdElement mSASNativeAdElement;
    private MNGNativeObject mMNGNativeObject;

    private int mSiteId;
    private int mFormatId;
    private String mPageId;
    private int mRefreshRate;

    public MNGSASAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);

        // -1 marks an id as missing; isValidId rejects it, and the refresh rate keeps this value
        // because nothing in the adapter sets it.
        mSiteId = -1;
        mFormatId = -1;
        mRefreshRate = -1;

        try {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text. A bad
            // siteId therefore leaves formatId at -1 and skips the prefetch check, while a bad
            // prefetch value keeps both ids already parsed.
            mSiteId = Integer.parseInt(mParameters.get("siteId"));
            mFormatId = Integer.parseInt(mParameters.get("formatId"));
            String prefetch = mParameters.get("prefetch");
            if (prefetch != null && Integer.parseInt(prefetch) == 1) {
                mIsPrefetch = true;
            }
        }catch (NumberFormatException ex){
            MNGDebugLog.e(TAG,ex.toString());
        }

        // Read outside the try, so the page id is stored even when number parsing failed.
        mPageId = mParameters.get("pageId");
    }

    @Override
    public boolean createBanner(MNGFrame adSize, MNGPreference preferences) {

        if (!isValidId()) {
            return false;
        }
        // The keyword string goes to the SDK unchanged as targeting, and stays null when no
        // preferences are given.
        String targetting = null;
        mBanner = new SASBannerView(mContext);
        if (preferences != null) {
            targetting = preferences.getKeyword();
            Location location = preferences.getLocation();
            if (location != null) {
                mBanner.setLocation(location);
            }
        }
        mBanner.setRefreshInterval(mRefreshRate);

        // The timer starts before either load call so the timeout also covers a request that never
        // calls back.
        scheduleTimer(mTimeOut);
        if (mIsPrefetch) {
        	mBanner.displayAndPrefetchAd(mSiteId, mPageId, mFormatId, true, targetting, this);
        }else{
        	 mBanner.loadAd(mSiteId, mPageId, mFormatId, true, targetting, this);
        }
       
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference preferences, boolean isEnableCache) {
        // Returns false, building nothing, when caching is off or an id is missing.
        if (isEnableCache && isValidId()) {
            mInterstitial = new SASInterstitialView(mContext);
            String targetting = null;
            if (preferences != null) {
                targetting = preferences.getKeyword();
                Location location = preferences.getLocation();
                if (location != null) {
                    mInterstitial.setLocation(location);
                }
            }

            if(mIsPrefetch){
            	// The timeout goes to the SDK call here, and scheduleTimer is not used for
            	// interstitials.
            	mInterstitial.displayAndPrefetchAd(mSiteId, mPageId, mFormatId, true, targetting,this, mTimeOut);
            }else{
            	mInterstitial.loadAd(mSiteId, mPageId, mFormatId, true, targetting,this, mTimeOut);
            }

            mInterstitial.addStateChangeListener(new SASAdView.OnStateChangeListener() {
                @Override
                public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {

                    // state 0 marks the interstitial as expanded; state 2 after that means it went away
                    switch (stateChangeEvent.getType()) {
                        case 0:
                            mIntertitialExpanded = true;
                            break;

                        case 2:
                            // Without the expanded flag, state 2 before any expansion would report
                            // a disappearance for an ad never shown.
                            if (mIntertitialExpanded) {
                                interstitialDisappear();
                                mIntertitialExpanded = false;
                            }
                            break;
                    }
                }

            });
            return true;

        }
        return false;
    }

    @Override
    public boolean createNative(MNGPreference preferences) {
        String targetting = null;
        Location location = null;
        if (preferences != null) {
            targetting = preferences.getKeyword();
            location = preferences.getLocation();
        }
        // The placement uses the fixed Smart AdServer host with the same ids and keyword targeting
        // as the other formats.
        SASNativeAdPlacement nativeAd = new SASNativeAdPlacement("https://mobile.smartadserver.com", mSiteId, mPageId, mFormatId, targetting);
        mSASNativeManager = new SASNativeAdManager(mContext, nativeAd);
        if (location != null) {
            mSASNativeManager.setLocation(location);
        }

        scheduleTimer(mTimeOut);
        // The adapter is the response handler, so the result arrives in nativeAdLoadingCompleted
        // or nativeAdLoadingFailed.
        mSASNativeManager.requestNativeAd(this, 0);
        return true;
    }

    @Override
    public void releaseMemory() {
        if (mBanner != null) {
            mBanner.onDestroy();
            mBanner = null;
        }

        if (mInterstitial != null) {
            mInterstitial.onDestroy();
            mInterstitial = null;
        }
        if(mSASNativeManager != null){
            mSASNativeManager.onDestroy();
            mSASNativeManager  = null;
            // The native element is dropped with its manager, so registerViewForInteraction does
            // nothing after release.
            mSASNativeAdElement = null;
        }
        if(mMNGNativeObject != null){
            mMNGNativeObject.destroy();
            mMNGNativeObject = null;
        }
        super.releaseMemory();
    }

    private boolean isValidId() {
        if (mFormatId == -1 || mSiteId == -1 || mPageId == null || mPageId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            return false;
        }
        return true;
    }

    @Override
    public void adLoadingCompleted(SASAdElement sasAdElement) {

        switch (mAdsType) {
            case SolteBexTypeBanner:
                // A landscape height of 0 falls back to the portrait height, for example landscape
                // 0 and portrait 50 gives 50, while landscape 90 gives 90.
                mPreferredHeight = sasAdElement.getLandscapeHeight() == 0 ? sasAdElement.getPortraitHeight() : sasAdElement.getLandscapeHeight();
                bannerDidLoad(mBanner, mPreferredHeight);

                break;

            case SolteBexTypeInterstitial:
                interstitialDidLoad();
                break;
        }
    }

    @Override
    public void adLoadingFailed(Exception e) {
        switch (mAdsType) {
            case SolteBexTypeBanner:
                bannerDidFail(e);
                break;

            case SolteBexTypeInterstitial:
                interstitialDidFail(e);
                break;
        }
    }

    @Override
    public void nativeAdLoadingCompleted(SASNativeAdElement sasNativeAdElement) {

        // The handler reports the click to the base adapter first, then opens the click URL with
        // an ACTION_VIEW intent, and returns true to mark the click as handled.
        sasNativeAdElement.setClickHandler(new SASNativeAdElement.ClickHandler() {
            @Override
            public boolean handleClick(String clickUrl, SASNativeAdElement nativeAdElement) {
                onAdClicked();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
               mContext.startActivity(intent);
                return true;
            }
        });

        // Kept so registerViewForInteraction can attach a view to this element.
        mSASNativeAdElement =  sasNativeAdElement;
        mMNGNativeObject = buildNativeObject(sasNativeAdElement,mContext);
        nativeObjectDidLoad(mMNGNativeObject);
    }
    @Override
    public void nativeAdLoadingFailed(Exception e) {
        nativeObjectDidFail(e);
    }

    /**
     * Copies the SDK's text fields and rating into the wrapper. Icon and cover URLs are set only
     * when those images exist, the price type is always unknown, and the badge is a bitmap drawn
     * from MNGNativeObject.getAd.
     */
    private MNGNativeObject buildNativeObject(SASNativeAdElement nativeAdElement, Context context) {

        MNGNativeObject nativeObject = new MNGNativeObject(context, this);
        nativeObject.setTitle(nativeAdElement.getTitle());
        nativeObject.setSocialContext(nativeAdElement.getSubtitle());
        nativeObject.setBody(nativeAdElement.getBody());
        nativeObject.setCallToAction(nativeAdElement.getCalltoAction());
        nativeObject.setStarRating(nativeAdElement.getRating());

        if (nativeAdElement.getIcon() != null) {
            nativeObject.setAdIconUrl(nativeAdElement.getIcon().getUrl());
        }
        nativeObject.setPriceType(MNGPriceType.MNGPriceTypeUnknown);
        if (nativeAdElement.getCoverImage() != null) {
        	nativeObject.setAdCoverImageUrl(nativeAdElement.getCoverImage().getUrl());
        }

        nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getAd(context)));

        return nativeObject;
    }

    /**
     * Before a native ad has loaded, or after releaseMemory, there is no element and the call does
     * nothing.
     */
    public void registerViewForInteraction(View adClickView){

        if(mSASNativeAdElement != null){
            mSASNativeAdElement.registerView(adClickView);
        }
    }

    /**
     * Does nothing until a native ad has loaded; otherwise the wrapper shows its cover image in
     * the given container.
     */
    public void setMediaContainer(ViewGroup mediaContainer){
        if(mMNGNativeObject != null){
            mMNGNativeObject.displayCoverIamge(mediaContainer);
        }
    }

}
