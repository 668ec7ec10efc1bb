/*
 * Connects one ad network placement to the SolteBex mediation callbacks for banner, interstitial
 * and native formats. The placement id is read from params under "s". Banners under 250dp load a
 * SashimiAdView sized 50 or 90dp. Taller banner frames and all interstitials load an
 * MNGSashimiAdDisplayable, and natives load an MNGNativeAd. Each create method applies the
 * caller's targeting preferences, schedules the timeout timer and starts the load, and this
 * adapter receives the SDK callbacks, routing shared load and error callbacks by mAdsType to the
 * base class's didLoad and didFail methods.
 */
package com.soltebex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltebex.SolteBexAdapter;
import com.soltebex.MNGNativeObject;
import com.soltebex.R;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.sdk.appsfire.AdLauncher;
import com.soltebex.sdk.appsfire.MNGSashimiAdDisplayable;
import com.soltebex.sdk.appsfire.NativeAdWrapper;
import com.soltebex.sdk.appsfire.SashimiAdView;
import com.soltebex.sdk.appsfire.listener.AdDisplayListener;
import com.soltebex.sdk.appsfire.listener.AdLoadListener;
import com.soltebex.sdk.appsfire.listener.AdStateListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.util.Gender;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.util.AdsLogger;
import com.soltebex.util.MNGDisplayType;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGPriceType;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.HashMap;

/**
 * Implements all five listener interfaces so that every SDK object created here reports back to
 * this same instance through setListener, setHimonoListener or setNativeAdListener.
 */
public class AppsfireAdapter extends SolteBexAdapter implements MNGNativeAdListener, AdDisplayListener, AdLoadListener, AdStateListener, MNGNativeObjectListener {


    private String placementId;
    /**
     * Standard banner view for frames under 250dp; releaseMemory releases it only when sashimiAd
     * is null.
     */
    private SashimiAdView bannerAd;
    private MNGSashimiAdDisplayable sashimiAd;
    /**
     * Tile launcher, built anew on each successful displayInterstitial call.
     */
    private AdLauncher interstitialAd;
    private MNGNativeObject nativeObject;
    private MNGNativeAd nativeAd;
    /**
     * Requested banner frame; loadBanner reads its height and width to pick the banner size.
     */
    private MNGFrame frame;
    /**
     * Rectangle wrapper built from sashimiAd once a banner of 250dp or more has loaded; its view
     * is what the base class receives.
     */
    private NativeAdWrapper bannerAdView;


    public AppsfireAdapter(HashMap<String, String> params, Context context, Handler handler, int timeout) {
        super(params, context, handler, timeout);
        // A missing "s" entry leaves placementId null, which hasValidIds then rejects so no ad is
        // created.
        placementId = params.get("s");
    }

    @Override
    protected void setDebugMode(boolean isInDebugMode) {
        super.setDebugMode(isInDebugMode);
        // Copies the debug flag into the network SDK's own logging.
        SdkUtils.setDebugLogging(isInDebugMode);
    }


    /*************** BANNER ************************/

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        // Returns false without touching any state when the placement id is absent. Frame height
        // alone picks the path: a 300dp frame goes to the sashimi ad and later becomes a 250dp
        // rectangle, while a 60dp frame goes to loadBanner and becomes a 90dp banner.
        if (!hasValidIds()) {
            return false;
        }

        this.frame = frame;
        // Provisional height only; loadBanner or loadRectangleBanner overwrite it with the size
        // actually served before bannerDidLoad reports it.
        mPreferredHeightDP = frame.getHeight();
        // Frames of 250dp and more are served as a rectangle through the sashimi ad
        if (this.frame.getHeight() >= 250) {
            loadSashimiAd(preference);
        } else {
            loadBanner(preference);
        }
        return true;
    }

    private void loadBanner(MNGPreference preference) {

        MNGAdSize adSize;
        // Heights up to 50dp get the 50dp banner and 51 to 249dp get the 90dp one, both at the
        // frame's width; the reported height follows the chosen size, not the frame.
        if (frame.getHeight() <= 50) {
            adSize = MNGAdSize.getSolteBexHeight50Banner(frame.getWidth());
            mPreferredHeightDP = 50;
        }else {
            adSize = MNGAdSize.getSolteBexHeight90Banner(frame.getWidth());
            mPreferredHeightDP = 90;
        }

        bannerAd = new SashimiAdView(mContext, adSize);
        bannerAd.setRefreshAutomatically(false);

        // Load, click and failure events arrive in the SashimiAdView overloads of onAdReady,
        // onAdClicked and onAdFailed below.
        bannerAd.setHimonoListener(this);
        applyBannerPreferences(preference);

        scheduleTimer(mTimeOut);

        bannerAd.load(placementId);
    }

    /**
     * Copies only the targeting values that are set: a null preference changes nothing, and a null
     * or empty keyword, an age of -1 and a null location are skipped. Any gender other than male
     * or female leaves gender unset. Age is passed as its decimal string, so 25 becomes "25".
     */
    private void applyBannerPreferences(MNGPreference preference) {
        if (preference == null) {
            return;
        }

        if (preference.getKeyword() != null  && !preference.getKeyword().isEmpty()) {
            bannerAd.setKeyWord(preference.getKeyword());
        }

        if (preference.getAge() != -1) {
            bannerAd.setAge((preference.getAge()) + "");
        }

        if (preference.getLocation() != null) {
            bannerAd.setLocation(preference.getLocation());
        }

        switch (preference.getGender()) {
            case MNGGenderMale:
                bannerAd.setGender(Gender.MALE);
                break;
            case MNGGenderFemale:
                bannerAd.setGender(Gender.FEMALE);
                break;
            default:
                break;
        }
    }

    /**
     *
     *  SashimiAdView
     *
     */

    @Override
    public void onAdReady(SashimiAdView sashimiAdSdkView) {
        // Reports the stored bannerAd rather than the callback argument, with the 50 or 90dp
        // height chosen in loadBanner.
        bannerDidLoad(bannerAd, mPreferredHeightDP);
    }

    @Override
    public void onAdClicked(SashimiAdView sashimiAdSdkView) {
        onAdClicked();
    }

    @Override
    public void onAdFailed(SashimiAdView sashimiAdSdkView, Exception e) {
        bannerDidFail(e);
    }


    /********************* INTERSTITIAL *************************/

    private void loadSashimiAd(MNGPreference preference) {
        // Serves both interstitials and banner frames of 250dp or more; onAdLoaded later tells
        // them apart by mAdsType.
        sashimiAd = new MNGSashimiAdDisplayable(mContext, placementId);
        // With this adapter as native-ad listener, load success and failure arrive in
        // onAdLoaded(MNGNativeAd) and onError.
        sashimiAd.setNativeAdListener(this);

        applySashimiPreferences(preference);
        scheduleTimer(mTimeOut);

        sashimiAd.loadAd();
    }

    /**
     * Same filtering rules as applyBannerPreferences, applied to the sashimi ad.
     */
    private void applySashimiPreferences(MNGPreference preference) {
        if (preference == null) {
            return;
        }

        if (preference.getKeyword() != null  && !preference.getKeyword().isEmpty()) {
            sashimiAd.setKeyWord(preference.getKeyword());
        }

        if (preference.getAge() != -1) {
            sashimiAd.setAge((preference.getAge()) + "");
        }

        if (preference.getLocation() != null) {
            sashimiAd.setLocation(preference.getLocation());
        }

        switch (preference.getGender()) {
            case MNGGenderMale:
                sashimiAd.setGender(Gender.MALE);
                break;
            case MNGGenderFemale:
                sashimiAd.setGender(Gender.FEMALE);
                break;
            default:
                break;
        }
    }


    /**
     * Interstitials share loadSashimiAd with large banners; the loaded ad is shown only later, by
     * displayInterstitial.
     */
    @Override
    public boolean createInterstitial(MNGPreference preference, boolean isReward) {
        if (!hasValidIds()) {
            return false;
        }

        loadSashimiAd(preference);
        return true;
    }

    @Override
    public boolean displayInterstitial() {

        // Returns false with no side effects while sashimiAd is absent or not yet loaded.
        // Otherwise each call builds a new tile launcher from the loaded ad, listens on it for
        // close and click, and shows it; closing reaches interstitialDisappear through onAdClosed.
        boolean displayed = false;
        if (isInterstitialReady()) {
            interstitialAd = sashimiAd.createTileAd();
            interstitialAd.setListener(this);
            interstitialAd.showAd();

            displayed = true;
        }
        return displayed;
    }


    @Override
    public boolean isInterstitialReady() {
        // Stays false until sashimiAd exists and reports its ad loaded, so it is false before
        // createInterstitial and after releaseMemory.
        boolean isReady = false;
        if (sashimiAd != null) {
            isReady = sashimiAd.isAdLoaded();
        }
        return isReady;
    }

    /*********************** NATIVE ************************/

    @Override
    public boolean createNative(MNGPreference preference, boolean isReward) {
        if (!hasValidIds()) {
            return false;
        }

        // Uses the same placement id as the other formats; load and errors come back through
        // onAdLoaded(MNGNativeAd) and onError, where mAdsType selects the native branch.
        nativeAd = new MNGNativeAd(mContext, placementId);
        nativeAd.setNativeAdListener(this);
        // Apply preferences
        applyNativePreferences(preference);
        scheduleTimer(mTimeOut);

        // Load ad
        nativeAd.loadAd();
        return true;
    }

    /**
     * Same filtering as the other apply methods, plus the ad-choice position, stored only when a
     * preference is given and used later by attachAdChoice.
     */
    private void applyNativePreferences(MNGPreference preference) {
        if (preference == null) {
            return;
        }

        if (preference.getKeyword() != null  && !preference.getKeyword().isEmpty()) {
            nativeAd.setKeyWord(preference.getKeyword());
        }

        if (preference.getAge() != -1) {
            nativeAd.setAge((preference.getAge()) + "");
        }

        if (preference.getLocation() != null) {
            nativeAd.setLocation(preference.getLocation());
        }

        switch (preference.getGender()) {
            case MNGGenderMale:
                nativeAd.setGender(Gender.MALE);
                break;
            case MNGGenderFemale:
                nativeAd.setGender(Gender.FEMALE);
                break;
            default:
                break;
        }

        setAdChoicePosition(preference.getAdChoicePosition());
    }

    /**
     * Treats a null or empty placement id as a configuration error: it logs the error and makes
     * the create methods return false.
     */
    private boolean hasValidIds() {
        if(placementId == null ||placementId.equals("")) {
            AdsLogger.error(TAG, "verify your ids");
            return false;
        }
        return true;
    }


    @Override
    public void onAdLoaded(MNGNativeAd mngNativeAd) {
    	// Dispatches on the requested format, not on which object loaded. In banner mode the
    	// rectangle wrapper is built first and its view reported; an interstitial only signals
    	// readiness; a native ad is copied into a fresh MNGNativeObject kept in nativeObject for
    	// later view binding.
    	switch (mAdsType) {
    	    case SolteBexTypeBanner:
                loadRectangleBanner();
    			bannerDidLoad(bannerAdView.getAdView(), mPreferredHeightDP);
    			break;
    		case SolteBexTypeInterstitial:
    			interstitialDidLoad();
    			break;
    		case SolteBexTypeNative:
                nativeObject = createNativeObject(mngNativeAd, mContext);
    			nativeObjectDidLoad(nativeObject);
    			break;
    	}
    }

    /**
     * Needs sashimiAd already loaded; it fixes the reported height at 250 and wraps the ad in a
     * 250dp rectangle whose clicks return through onAdClicked(NativeAdWrapper).
     */
    private void loadRectangleBanner() {
        mPreferredHeightDP = 250;
        bannerAdView = sashimiAd.createExtendedBarAd(MNGAdSize.getSolteBexSizeHeight250Rectangle());
        bannerAdView.setListener(this);
    }

    /**
     * Left empty: the rectangle banner is already reported loaded in onAdLoaded(MNGNativeAd) as
     * soon as its wrapper is created.
     */
    @Override
    public void onAdLoaded(NativeAdWrapper nativeAdView) {}

    @Override
	public void onAdClicked(NativeAdWrapper nativeAdView) {
        onAdClicked();
    }


    /**
     * Routes a failed sashimi or native load to the fail callback of the requested format, in the
     * same way onAdLoaded routes success.
     */
    @Override
	public void onError(MNGNativeAd mngNativeAd, Exception e) {
		switch (mAdsType) {
    	    case SolteBexTypeBanner:
    			bannerDidFail(e);
    			break;
    		case SolteBexTypeInterstitial:
    			interstitialDidFail(e);
    			break;
    		case SolteBexTypeNative:
    			nativeObjectDidFail(e);
    			break;
    	}
    	
    }

	/**
	 * Closing the shown tile ad ends the interstitial for the base class.
	 */
	@Override
	public void onAdClosed(AdLauncher adLauncher) {
		interstitialDisappear();
	}

	/**
	 * Nothing to report here, since interstitialDidLoad was already signalled when the sashimi ad
	 * loaded.
	 */
	@Override
	public void onAdReady(AdLauncher adLauncher) {}

	/**
	 * Every click callback, whichever object raised it, goes into the base onAdClicked.
	 */
	@Override
	public void onAdClicked(AdLauncher adLauncher) {
		onAdClicked();
	}

	@Override
	public void onAdClicked(MNGNativeAd mngNativeAd) {
		onAdClicked();
    }

    @Override
    public void releaseMemory() {
        // Frees at most one family of ads, checked in the order sashimi, standard banner, native,
        // then always lets the base class release its part. The rectangle wrapper goes with the
        // sashimi ad and the native object with the native ad, and each freed reference is nulled.
        if(sashimiAd != null) {
            sashimiAd.destroy();
            sashimiAd = null;

            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } else if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        } else if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;

            if (nativeObject != null) {
                nativeObject.destroy();
                nativeObject = null;
            }
        }

        super.releaseMemory();
    }



	/******************* NATIVE OBJECT ***********************/


	@Override
	public void registerViewForInteraction(MAdvertiseNativeContainer nativeContainer, ViewGroup videoContainer, ImageView iconImageView, View clickableView) {
        // Binds the native ad to the caller's views in a set order: icon, media container, click
        // target, then the ad-choice view. Each step skips a null view or a missing nativeAd.
        displayIcon(iconImageView);
        attachMediaContainer(videoContainer);
        registerView(clickableView);
        attachAdChoice(nativeContainer);
    }

	private void attachAdChoice(MAdvertiseNativeContainer rootView) {
        if (nativeAd == null || rootView == null) {
            return;
        }

        // The reset runs before the ad-choice view is fetched, so the container is cleared even
        // when the ad supplies no ad-choice view; one that is supplied goes to the position stored
        // by applyNativePreferences.
        rootView.resetContainer();

        MNGAdChoiceView adChoiceLayout = nativeAd.getAdChoiceView(mContext);
        if (adChoiceLayout != null) {
            rootView.addAdChoice(adChoiceLayout, getAdChoicePosition());
        }
    }

	private void registerView(View clickableView) {
        if (nativeAd != null && clickableView != null) {
            nativeAd.registerViewForInteraction(clickableView);
        }
    }

    private void attachMediaContainer(ViewGroup videoContainer) {
        if (nativeAd != null && videoContainer != null) {
            nativeAd.setMediaContainer(videoContainer);
        }
    }

	
	private void displayIcon(ImageView iconImageView) {
		// When both the view and nativeObject are present, the view shows nativeAd's icon URL if
		// it has one and gets the empty-icon state otherwise.
		if (iconImageView == null || nativeObject == null){
			return;
		}
        if (nativeAd != null && nativeAd.getIconURL() != null) {
            nativeObject.displayIcon(iconImageView,nativeAd.getIconURL());
        } else {
            nativeObject.displayIconEmpty(iconImageView);
        }
	}

	/**
	 * Copies the loaded ad's fields into a new MNGNativeObject that has this adapter as its
	 * listener; the category becomes the social context and the description becomes the body.
	 */
	MNGNativeObject createNativeObject(MNGNativeAd nativeAd, Context context) {
		MNGNativeObject nativeObject = new MNGNativeObject(context, this);
		nativeObject.setTitle(nativeAd.getTitle());
		nativeObject.setSocialContext(nativeAd.getCategory());
		nativeObject.setBody(nativeAd.getDescription());
		nativeObject.setCallToAction(nativeAd.getCallToActionButtonText());
		nativeObject.setStarRating(nativeAd.getAverageUserRating());
        nativeObject.setAdIconUrl(nativeAd.getIconURL());

		nativeObject.setPriceText(nativeAd.getPrice());
		// The price type follows isFree alone, whatever the price text set just above says.
		if (nativeAd.isFree()) {
			nativeObject.setPriceType(MNGPriceType.MNGPriceTypeFree);
		} else {
			nativeObject.setPriceType(MNGPriceType.MNGPriceTypePayable);
		}
	
		// Only the first screenshot becomes the cover image; when there is none, no cover URL is
		// set.
		if (nativeAd.getScreenshotURLs() != null && nativeAd.getScreenshotURLs().length > 0) {
			nativeObject.setAdCoverImageUrl(nativeAd.getScreenshotURLs()[0]);
		}

            // display AdBadge
        nativeObject.setBadge(BitmapFactory.decodeResource(context.getResources(), R.drawable.adbadgedark));
        // The dark badge bitmap from the bundled resources replaces the default badge.
        nativeObject.setUseDefaultBadge(false);
		nativeObject.setDisplayType(MNGDisplayType.MNGDisplayTypeAppInstall);
		return nativeObject;
	}
}
