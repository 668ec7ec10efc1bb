/*
 * Adapts the SDK's banner and interstitial ads to the SolteBex adapter base class. createBanner
 * picks one of three sizes from the frame height, and createInterstitial builds an interstitial.
 * Both copy gender, age and location from the preference, arm the timeout and start loading. This
 * class listens to both ad kinds, so onAdLoaded and onError use mAdsType to decide whether to
 * report a banner result or an interstitial result. releaseMemory destroys whichever ads exist.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.banner.MNGAdView;
import com.soltebex.sdk.interstitial.MNGInterstitialAd;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;

public class MNGMngPerfAdapter extends SolteBexAdapter implements MNGAdListener,
		MNGInterstitialAdListener {

	// MNGPERF ID
	private String mMNGperfAdId;

	private final int MNGPERF_BANNER_HEIGHT90 = 90;
	private final int MNGPERF_BANNER_HEIGHT250 = 250;


    private MNGAdView mBanner;
	private MNGInterstitialAd mInterstitial;

	public MNGMngPerfAdapter(HashMap<String, String> mParameters,
			Context mContext, Handler mAdsHandler, int mTimeOut) {
		super(mParameters, mContext, mAdsHandler, mTimeOut);
		// The ad id comes from parameter "s". If it is null or empty, both create methods return
		// false.
		mMNGperfAdId = mParameters.get("s");
	}

	@Override
	public boolean createBanner(MNGFrame mFrame, MNGPreference pref) {
		if (!isValidId())
			return false;
		MNGAdSize mBannerSize;
		// Below 90 gives a 50-high banner, 90 to 249 gives a 90-high banner, and 250 or more gives
		// a 250 rectangle. For example, a frame 120 high gets a 90-high banner at the frame's
		// width.
		if (mFrame.getHeight() < MNGPERF_BANNER_HEIGHT90) {
			mPreferredHeight = 50;
			mBannerSize = MNGAdSize.getSolteBexHeight50Banner(mFrame.getWidth());
		} else {
			if (mFrame.getHeight() < MNGPERF_BANNER_HEIGHT250) {
				mPreferredHeight = MNGPERF_BANNER_HEIGHT90;
				mBannerSize = MNGAdSize.getSolteBexHeight90Banner(mFrame
						.getWidth());

			} else {
				mPreferredHeight = MNGPERF_BANNER_HEIGHT250;
				mBannerSize = MNGAdSize.getSolteBexSizeHeight250Rectangle();
			}

		}

		mBanner = new MNGAdView(mContext, mMNGperfAdId, mBannerSize);
		mBanner.setAdListener(this);

		// A null preference skips all targeting.
		if (pref != null) {
			switch (pref.getGender()) {
			case MNGGenderMale:
				mBanner.setGender(MNGGender.MALE);
				break;
			case MNGGenderFemale:
				mBanner.setGender(MNGGender.FEMALE);
				break;
			default:
				break;
			}

			// -1 means no age was set.
			if (pref.getAge() != -1) {
				mBanner.setAge("" + pref.getAge());
			}
			if (pref.getLocation() != null)
				mBanner.setLocation(pref.getLocation());
		}
		// The timeout is armed before loadAd so that it covers the whole load.
		scheduleTimer(mTimeOut);
		mBanner.loadAd();

		return true;

	}

	@Override
	public boolean createInterstitial(MNGPreference pref, boolean autoLoadInterstitial) {

		if (!isValidId())
			return false;

		mInterstitial = new MNGInterstitialAd(mContext, mMNGperfAdId);
		mInterstitial.setInterstitialAdListener(this);

		if (pref != null) {
			switch (pref.getGender()) {
			case MNGGenderMale:
				mInterstitial.setGender(MNGGender.MALE);
				break;
			case MNGGenderFemale:
				mInterstitial.setGender(MNGGender.FEMALE);
				break;
            default:
                break;
            }
			if (pref.getAge() != -1) {
				mInterstitial.setAge("" + pref.getAge());
			}
			if (pref.getLocation() != null)
				mInterstitial.setLocation(pref.getLocation());
		}

		scheduleTimer(mTimeOut);
		mInterstitial.loadAd();

		return true;
	}

	@Override
	public void releaseMemory() {
		if (mBanner != null) {
			// Each ad is destroyed and then set to null, so a second call finds nothing left to
			// destroy.
			mBanner.destroy();
			mBanner = null;
		}
		if (mInterstitial != null) {
			mInterstitial.destroy();
			mInterstitial = null;
		}

		super.releaseMemory();
	}

	@Override
	public boolean displayInterstitial() {
		if (isInterstitialReady()) {
			mInterstitial.showAd();
			return true;
		}
		return false;
	}

	@Override
	public boolean isInterstitialReady() {
		// The interstitial is ready only once the SDK reports it loaded. displayInterstitial
		// relies on this check before calling showAd.
		if (mInterstitial != null)
			return mInterstitial.isAdLoaded();
		else
			return false;
	}


	private boolean isValidId() {
		if (mMNGperfAdId == null || mMNGperfAdId.equals("")) {
			MNGDebugLog.e(TAG,"verify your ids");
			return false;
		}
		return true;
	}

	@Override
	public void onAdClicked(MNGAd mAd) {

		onAdClicked();

	}

	@Override
	public void onAdLoaded(MNGAd mAd) {
		// Banner and interstitial share this callback. Any other ad type is ignored.
		switch (mAdsType) {
		case SolteBexTypeInterstitial:
			interstitialDidLoad();
			break;
		case SolteBexTypeBanner:
			// The banner is reported with the height chosen in createBanner.
			bannerDidLoad(mBanner, mPreferredHeight);
			break;
        default:
            break;
        }

	}

	@Override
	public void onError(MNGAd mAd, Exception mException) {
		switch (mAdsType) {
		case SolteBexTypeInterstitial:
			interstitialDidFail(mException);
			break;
		case SolteBexTypeBanner:
			bannerDidFail(mException);
			break;
        default:
            break;
        }
	}

	@Override
	public void onInterstitialDisplayed(MNGAd mAd) {
	}

	@Override
	public void onInterstitialDismissed(MNGAd mAd) {
		interstitialDisappear();
	}

}
