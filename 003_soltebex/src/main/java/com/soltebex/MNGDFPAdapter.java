/*
 * Bridges the Google Mobile Ads publisher SDK to the SolteBexAdapter base for banner, interstitial
 * and native formats. Each create method checks the unit id and installs an SDK listener that
 * forwards load, failure and click events to the base-class callbacks. It then builds a request
 * from the user preferences, starts the timeout timer and begins loading. Native results are
 * copied into an MNGNativeObject, and registerViewForInteraction later wraps the publisher's
 * clickable view in the matching SDK native ad view. releaseMemory tears down whichever SDK
 * objects were created before delegating to the base class.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MNGDFPAdapter extends SolteBexAdapter implements MNGNativeObject.MNGNativeObjectListener {

    private PublisherInterstitialAd mInterstitial;
    private PublisherAdView mBanner;
    private AdLoader mNativeAdLoader;
    private MNGNativeObject mMNGNativeObject;
    private NativeContentAd mContentAd;
    private NativeAppInstallAd mAppInstallAd;
    /**
     * Field initializers run after the superclass constructor returns, so this reads the
     * parameters as that constructor left them.
     */
    private String mUnitId = mParameters.get("unitId");
    private MNGFrame mForceSizeFrame;


    public MNGDFPAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);
        // An optional JSON object such as {"w":300,"h":250} pins the banner size. A parse error
        // leaves the frame null, and missing keys read as 0; either way automatic size selection
        // is used.
        String size = mParameters.get("forceSize");
        if (size != null) {
            try {
                JSONObject jsonSize = new JSONObject(size);
                mForceSizeFrame = new MNGFrame(jsonSize.optInt("w"), jsonSize.optInt("h"));
            } catch (JSONException e) {
                MNGDebugLog.e(TAG, e.toString());
            }
        }
    }

    @Override
    public boolean createBanner(MNGFrame MNGFrame, MNGPreference MNGPreference) {
        if (!isValidId()) {
            return false;
        }
        mBanner = new PublisherAdView(mContext);
        // Without a usable forced size, the first candidate in this list that fits inside the
        // requested frame wins. If none fits, the requested frame itself is used.
        if (mForceSizeFrame == null || mForceSizeFrame.getWidth() == 0 || mForceSizeFrame.getHeight() == 0) {
            MNGFrame mFrame = (MNGFrame) MNGFrame;
            MNGFrame[] frames = new MNGFrame[]{MNGAdSize.MNG_MEDIUM_RECTANGLE, MNGAdSize.MNG_LEADERBOARD, MNGAdSize.MNG_FULL_BANNER,
                    MNGAdSize.MNG_LARGE_BANNER, MNGAdSize.MNG_BANNER};
            for (MNGFrame _frame : frames) {
                if (_frame.getWidth() <= ((MNGFrame) MNGFrame).getWidth() && _frame.getHeight() <= ((MNGFrame) MNGFrame).getHeight()) {
                    mFrame = _frame;
                    break;
                }
            }
            // The chosen height is stored so the load callback can report it to the container as
            // the preferred height.
            mPreferredHeight = mFrame.getHeight();
            mBanner.setAdSizes(new AdSize(mFrame.getWidth(), mFrame.getHeight()));
        } else {
            mPreferredHeight = mForceSizeFrame.getHeight();
            mBanner.setAdSizes(new AdSize(mForceSizeFrame.getWidth(), mForceSizeFrame.getHeight()));
        }
        mBanner.setAdUnitId(mUnitId);
        mBanner.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                // The SDK's open event is the signal treated here as a banner click.
                super.onAdOpened();
                MNGDFPAdapter.this.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                bannerDidLoad(mBanner, mPreferredHeight);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerDidFail(new Exception(getErrorReason(errorCode)));
            }
        });
        PublisherAdRequest.Builder adRequestBuilder = createRequest((MNGPreference) MNGPreference);
        PublisherAdRequest adRequest = adRequestBuilder.build();
        // The timeout timer starts before loadAd so that a request that never calls back still
        // ends after mTimeOut.
        scheduleTimer(mTimeOut);
        mBanner.loadAd(adRequest);
        return true;
    }

    @Override
    public boolean createInterstitial(MNGPreference MNGPreference, boolean waitBeforeDisplay) {
        if (!isValidId()) {
            return false;
        }
        mInterstitial = new PublisherInterstitialAd(mContext);
        mInterstitial.setAdUnitId(mUnitId);
        mInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                MNGDFPAdapter.this.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                interstitialDidLoad();
            }

            @Override
            public void onAdClosed() {
                interstitialDisappear();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialDidFail(new Exception(getErrorReason(errorCode)));
            }
        });
        PublisherAdRequest.Builder adRequestBuilder = createRequest((MNGPreference) MNGPreference);
        PublisherAdRequest adRequest = adRequestBuilder.build();
        // The load is asynchronous; displayInterstitial succeeds only after the SDK reports
        // isLoaded.
        scheduleTimer(mTimeOut);
        mInterstitial.loadAd(adRequest);
        return true;
    }

    @Override
    public boolean createNative(MNGPreference MNGPreference) {
        if (!isValidId()) {
            return false;
        }
        // One loader accepts both native formats; whichever arrives is stored and converted, and
        // failures go to nativeObjectDidFail.
        mNativeAdLoader = new AdLoader.Builder(mContext, mUnitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        mAppInstallAd = appInstallAd;
                        mMNGNativeObject = buildNativeObject(appInstallAd, mContext);
                        nativeObjectDidLoad(mMNGNativeObject);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        mContentAd = contentAd;
                        mMNGNativeObject = buildNativeObject(contentAd, mContext);
                        nativeObjectDidLoad(mMNGNativeObject);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        MNGDFPAdapter.this.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        nativeObjectDidFail(new Exception(getErrorReason(errorCode)));
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build())
                .build();
        PublisherAdRequest.Builder adRequestBuilder = createRequest((MNGPreference) MNGPreference);
        PublisherAdRequest adRequest = adRequestBuilder.build();
        scheduleTimer(mTimeOut);
        mNativeAdLoader.loadAd(adRequest);
        return true;
    }

    /**
     * Converts preferences into request targeting; a null preference yields a bare request.
     */
    private PublisherAdRequest.Builder createRequest(MNGPreference MNGPreference) {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        if (MNGPreference != null) {
            if (MNGPreference.getKeyword() != null) {
                // Keywords are separated by semicolons, so "sport;news" adds two keywords.
                // String.split drops trailing empty pieces but keeps inner ones.
                String keywords[] = MNGPreference.getKeyword().split(";");
                for (int i = 0; i < keywords.length; i++) {
                    adRequestBuilder.addKeyword(keywords[i]);
                }
            }
            // An age of -1 means unknown. Otherwise the birthday is approximated as 365 days per
            // year back from today; for example, 30 gives 10950 days earlier, ignoring leap days.
            if (MNGPreference.getAge() != -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, -365 * MNGPreference.getAge());
                adRequestBuilder.setBirthday(calendar.getTime());
            }
            switch (MNGPreference.getGender()) {
                case MNGGenderFemale:
                    adRequestBuilder.setGender(PublisherAdRequest.GENDER_FEMALE);
                    break;
                case MNGGenderMale:
                    adRequestBuilder.setGender(PublisherAdRequest.GENDER_MALE);
                    break;
                case MNGGenderUnknown:
                    adRequestBuilder.setGender(PublisherAdRequest.GENDER_UNKNOWN);
                    break;
                // Any other gender value leaves the request without a gender.
                default:
                    break;
            }
            if (MNGPreference.getLocation() != null) {
                adRequestBuilder.setLocation(MNGPreference.getLocation());
            }
        }
        return adRequestBuilder;
    }

    @Override
    public void releaseMemory() {
        // Each SDK object is released only if its create method ran, so calling this on an unused
        // adapter is harmless.
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
        if (mInterstitial != null) {
            // The interstitial has no destroy call here; detaching its listener stops further
            // events from reaching this adapter.
            mInterstitial.setAdListener(null);
            mInterstitial = null;
        }
        mNativeAdLoader = null;
        if (mMNGNativeObject != null) {
            mMNGNativeObject.destroy();
            mMNGNativeObject = null;
        }
        super.releaseMemory();
    }

    /**
     * Maps SDK load error codes to text for the failure exception; any other code yields an empty
     * message.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case PublisherAdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    @Override
    public boolean displayInterstitial() {
        // Showing happens only once the SDK reports the ad loaded, so an early call returns false
        // instead of showing.
        if (isInterstitialReady()) {
            mInterstitial.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isInterstitialReady() {
        if (mInterstitial != null) {
            return mInterstitial.isLoaded();
        } else {
            return false;
        }
    }

    /**
     * Null and empty unit ids are rejected before any SDK object is created, and the create method
     * returns false.
     */
    private boolean isValidId() {
        if (mUnitId == null || mUnitId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            return false;
        }
        return true;
    }

    /**
     * Copies only the assets that are present. The advertiser becomes the social context, the logo
     * becomes the icon, and the first image becomes the cover.
     */
    private MNGNativeObject buildNativeObject(NativeContentAd contentAd, Context context) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, this);
        if (contentAd.getHeadline() != null) {
            nativeObject.setTitle(contentAd.getHeadline().toString());
        }
        if (contentAd.getAdvertiser() != null) {
            nativeObject.setSocialContext(contentAd.getAdvertiser().toString());
        }
        if (contentAd.getBody() != null) {
            nativeObject.setBody(contentAd.getBody().toString());
        }
        if (contentAd.getCallToAction() != null) {
            nativeObject.setCallToAction(contentAd.getCallToAction().toString());
        }
        nativeObject.setPriceType(MNGPriceType.MNGPriceTypeUnknown);
        if (contentAd.getLogo() != null) {
            nativeObject.setAdIconUrl(contentAd.getLogo().getUri().toString());
        }
        if (contentAd.getImages() != null && contentAd.getImages().size() > 0) {
            nativeObject.setAdCoverImageUrl(contentAd.getImages().get(0).getUri().toString());
        }
        // The badge is a bitmap rendered from the view that MNGNativeObject.getAd builds for this
        // context.
        nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getAd(context)));
        return nativeObject;
    }

    /**
     * Same mapping for app-install ads, which also supply store name, price text and star rating.
     */
    MNGNativeObject buildNativeObject(NativeAppInstallAd appInstallAd, Context context) {
        MNGNativeObject nativeObject = new MNGNativeObject(context, this);
        if (appInstallAd.getHeadline() != null) {
            nativeObject.setTitle(appInstallAd.getHeadline().toString());
        }
        if (appInstallAd.getStore() != null) {
            nativeObject.setSocialContext(appInstallAd.getStore().toString());
        }
        if (appInstallAd.getBody() != null) {
            nativeObject.setBody(appInstallAd.getBody().toString());
        }

        if (appInstallAd.getCallToAction() != null) {
            nativeObject.setCallToAction(appInstallAd.getCallToAction().toString());
        }
        nativeObject.setPriceType(MNGPriceType.MNGPriceTypeUnknown);

        // The price type stays unknown even when price text is present.
        if (appInstallAd.getPrice() != null) {
            nativeObject.setPriceText(appInstallAd.getPrice().toString());
        }

        nativeObject.setStarRating(appInstallAd.getStarRating());

        if (appInstallAd.getIcon() != null) {
            nativeObject.setAdIconUrl(appInstallAd.getIcon().getUri().toString());
        }
        if (appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0) {
            nativeObject.setAdCoverImageUrl(appInstallAd.getImages().get(0).getUri().toString());
        }
        nativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getAd(context)));
        return nativeObject;
    }

    @Override
    public void registerViewForInteraction(View adClickView) {
        if (mMNGNativeObject != null) {
            // A content ad takes precedence when both fields are set; with neither set, or before
            // a native load, nothing is registered.
            if (mContentAd != null) {
                NativeContentAdView nativeAdView = new NativeContentAdView(mContext);
                updateView(nativeAdView, adClickView);
                // The publisher's own view becomes the call-to-action view, so taps on it go
                // through the SDK.
                nativeAdView.setCallToActionView(adClickView);
                nativeAdView.setNativeAd(mContentAd);
            } else if (mAppInstallAd != null) {
                NativeAppInstallAdView nativeAdView = new NativeAppInstallAdView(mContext);
                updateView(nativeAdView, adClickView);
                nativeAdView.setCallToActionView(adClickView);
                nativeAdView.setNativeAd(mAppInstallAd);
            }
        }
    }

    @Override
    public void setMediaContainer(ViewGroup mediaContainer) {
        if (mMNGNativeObject != null) {
            mMNGNativeObject.displayCoverIamge(mediaContainer);
        }
    }

    // Wraps the clickable view in the native ad view at the same position in its parent
    private void updateView(ViewGroup nativeAdView, View adClickView) {
        // The wrapper takes over the clicked view's layout params, and the clicked view is made to
        // fill the wrapper.
        nativeAdView.setLayoutParams(adClickView.getLayoutParams());
        adClickView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // The clicked view must already be in a parent, since its slot there is what the wrapper
        // takes.
        ViewGroup parent = (ViewGroup) adClickView.getParent();
        int index = parent.indexOfChild(adClickView);
        // Inserting at the same index pushes the clicked view one slot later; removing it then
        // leaves the wrapper exactly where it was.
        parent.addView(nativeAdView, index);
        parent.removeView(adClickView);
        // The clicked view is re-added only after removal, because a view cannot have two parents.
        nativeAdView.addView(adClickView);
    }
}
