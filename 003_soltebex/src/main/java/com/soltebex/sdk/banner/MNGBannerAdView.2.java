package com.soltebex.sdk.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.listener.MNGAdListener;
import com.soltebex.sdk.mraid.MNGMraidView;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGPlacementType;

@SuppressLint("SetJavaScriptEnabled")
public class MNGBannerAdView extends MNGBaseAdContainer {
	
	private final static String TAG = MNGBannerAdView.class.getSimpleName();

	private com.soltebex.sdk.MNGAdView mMNGAdView;
	private MNGMraidView mMraidAdView;

	private MNGAdResponse mAdResponse;

	/**
	 * Listener to be notified of the events of the ad view
	 */
	private MNGAdListener mAdListener;

	/**
	 * Boolean to indicate if this instance is a refresh and not a first load. <br/>
	 *  - If it is a refresh, the load and failure listener methods will not be called. <br/>
	 *  - If it is not a refresh, the {@link MNGAdListener} will be called <br/>
	 *    when the {@link MNGBannerAdView} has resolved its loading status <br/>
	 */
	private boolean mIsRefreshAd;
	
	
	public MNGBannerAdView(Context context, MNGAdResponse adResponse,
			MNGAdListener listener, boolean isRefresh, ImpressionListener impressionListener) {
		super(context, impressionListener);
		mIsRefreshAd = isRefresh;
		mAdListener = listener;
		mAdResponse = adResponse;

		initialize();
	}
	
	private void initialize() {
		this.setBackgroundColor(mAdResponse.getBackground());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (mAdResponse.isMraid()) {
			mMraidAdView = new MNGMraidView(getContext(), mAdResponse, createMraidAdListener(), null, MNGPlacementType.INLINE);
			addView(mMraidAdView, params);
		} else {
			mMNGAdView = new com.soltebex.sdk.MNGAdView(getContext(), mAdResponse, createAdListener());
			addView(mMNGAdView, params);
		}
	}
	
	private com.soltebex.sdk.MNGAdView.AdListener createAdListener() {
		return new com.soltebex.sdk.MNGAdView.AdListener() {
			
			@Override
			public void onLoaded() {
				notifyAdLoaded();
			}
			
			@Override
			public void onFailedToLoad(String reason) {
				notifyAdFailed(reason);
			}
			
			@Override
			public void onAdClicked() {
				notifyAdClicked();
			}
		};
	}

	private MNGMraidView.MraidListener createMraidAdListener() {
		return new MNGMraidView.MraidListener() {
			
			@Override
			public void onResize() {
				notifyAdClicked();
			}
			
			@Override
			public void onOpen() {
				notifyAdClicked();
			}
			
			@Override
			public void onLoaded() {
				notifyAdLoaded();
			}
			
			@Override
			public void onFailedToLoad(String reason) {
				notifyAdFailed(reason);
			}
			
			@Override
			public void onExpand() {
				notifyAdClicked();
			}

			@Override
			public void onClose() {
			}
		};
	}

	private void notifyAdClicked() {
		if (mAdListener != null) {
			MNGDebugLog.d(TAG, "notify banner of ad clicked");
			mAdListener.onAdClicked(null);
		}
	}
	
	private void notifyAdLoaded() {
		if (mAdListener != null && !mIsRefreshAd) {
			MNGDebugLog.d(TAG, "notify banner of load succeeded");
			mAdListener.onAdLoaded(null);
		}
	}
	
	private void notifyAdFailed(String reason) {
		if (mAdListener != null && !mIsRefreshAd) {
			MNGDebugLog.d(TAG, "notify banner of ad Failed");
			mAdListener.onError(null, new Exception(reason));
		}
	}

	@Override
	public void destroy() {
		if (mMraidAdView != null) {
			mMraidAdView.destroy();
			mMraidAdView = null;
		}
		if (mMNGAdView != null) {
			mMNGAdView.destroy();
			mMNGAdView = null;
		}
		
		super.destroy();
	}

}
