/*
 * Wraps a VPAID video ad view from the LiveRail library as an interstitial for the SolteBex
 * adapter base class. createInterstitial builds the ad view, registers its event listeners and
 * starts loading under a timeout. AdLoaded starts playback at once, and AdStarted marks the ad
 * ready and reports success. displayInterstitial then forces fullscreen and puts the ad inside a
 * closeable container on the activity's root FrameLayout. The container's close and detach
 * callbacks stop the ad, remove the views and restore the window flag. The mAdStarted flag
 * separates playing from not yet started, so it decides both readiness and whether an error counts
 * as a load failure.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.liverail.library.AdView;
import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGPreference;
import com.soltebex.view.MNGCloseableContainer;

import java.util.HashMap;

public class MNGLiverailAdapter extends SolteBexAdapter implements
		MNGCloseableContainer.CloseableListener {

	private AdView mAdView;
	private String mPublisherId;
	private String mPlacementId;
	/**
	 * Root FrameLayout found by getAdRootView and kept here, so later calls skip the search.
	 */
	private ViewGroup mExpandParentView = null;
	private MNGCloseableContainer mCloseableContainer;
	private boolean mAdStarted;
	/**
	 * True when the window was not fullscreen before display, so onDetached clears only the flag
	 * that displayInterstitial added.
	 */
	private boolean mClearFlag;
	/**
	 * Delay in milliseconds before the container's close control appears.
	 */
	private int mCloseAppearanceDelay;
	/**
	 * Event name for click-through, used both to register and to remove the listener so the two
	 * calls stay matched.
	 */
	private String VPAIDEventClick = "AdClickThru";

	// constructor
	public MNGLiverailAdapter(HashMap<String, String> mParameters,
			Context context, Handler mAdsHandler, int mTimeOut) {
		super(mParameters, context, mAdsHandler, mTimeOut);

		mPublisherId = mParameters.get("LR_PUBLISHER_ID");
		mPlacementId = mParameters.get("LR_PLACEMENT_ID");
		try
		{
			// The parameter is in seconds, so "5" becomes 5000. A missing or non-numeric value
			// makes parseInt throw NumberFormatException, which leaves the delay at 0.
			mCloseAppearanceDelay = Integer.parseInt(mParameters.get("closeAppearanceDelay")) * 1000;
		}catch(NumberFormatException ex)
		{
			mCloseAppearanceDelay = 0;
		}

	}

	@Override
	protected boolean createInterstitial(MNGPreference pref,
			boolean autoLoadInterstitial) {

		// The && operator short-circuits, so without autoLoadInterstitial no checks run and false
		// is returned. isValidRootView also fills the cached root view.
		if (autoLoadInterstitial && isValidId() && isValidRootView()) {
			mAdView = new AdView(mContext);

			@SuppressWarnings("rawtypes")
			HashMap liveRailParameters = new HashMap();
			liveRailParameters.put("LR_PUBLISHER_ID", mPublisherId);
			liveRailParameters.put("LR_PLACEMENT_ID", mPlacementId);

			mAdView.addEventListener("AdLoaded", onAdLoaded);
			mAdView.addEventListener("AdStopped", onAdStopped);
			mAdView.addEventListener("AdStarted", onAdStarted);
			mAdView.addEventListener("AdImpression", onAdImpression);
			mAdView.addEventListener(VPAIDEventClick, onAdClicked);
			mAdView.addEventListener("AdError", onAdError);

			mAdView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			
			// The timeout is armed before initAd so that it covers the whole sequence from load to
			// AdStarted.
			scheduleTimer(mTimeOut);
			mAdView.initAd(liveRailParameters);
			return true;
		}

		return false;
	}

	private final VPAIDEventListener onAdImpression = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent name) {
			MNGDebugLog.d(TAG, "VPAID Event AdImpression");
			// The progress indicator shown during display is hidden on impression. The container
			// is null if this event arrives before displayInterstitial.
			if (mCloseableContainer != null) mCloseableContainer.setProgress(false);
		}
	};

	private final VPAIDEventListener onAdLoaded = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent name) {
			MNGDebugLog.d(TAG, "VPAID Event AdLoaded");
			// Playback begins as soon as the ad has loaded, and readiness is reported only at
			// AdStarted, so the ad is already playing before displayInterstitial attaches it.
			mAdView.startAd();
		}
	};

	private final VPAIDEventListener onAdStopped = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent name) {
			MNGDebugLog.d(TAG, "VPAID Event AdStopped");
			// The flag is cleared first so isInterstitialReady returns false once the views are
			// gone.
			mAdStarted = false;
			removeAdView();
		}
	};

	private final VPAIDEventListener onAdClicked = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent name) {
			MNGDebugLog.d(TAG, "VPAID Event AdClicked");
			onAdClicked();

		}
	};

	private final VPAIDEventListener onAdStarted = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent name) {
			MNGDebugLog.d(TAG, "VPAID Event AdStarted");
			mAdStarted = true;
			interstitialDidLoad();
		}
	};

	private final VPAIDEventListener onAdError = new VPAIDEventListener() {
		@Override
		public void onEvent(VPAIDEvent name) {
			MNGDebugLog.e(TAG, "VPAID Event AdError" + name.toString());
			// After AdStarted the ad has already been reported as loaded, so a later error only
			// tears down the views. Before AdStarted the error is reported as a load failure.
			if (mAdStarted) {
				MNGDebugLog.e(TAG, "error occurred after video started");
				mAdStarted = false;
				removeAdView();
			}
			else
			{
				interstitialDidFail(new Exception(name.toString()));
			}
		}
	};

	
	
	@Override
	public boolean displayInterstitial() {
		if (isInterstitialReady()) {
			// The cast relies on mContext being an Activity, which isValidRootView checked during
			// createInterstitial.
			final Activity actvity = (Activity) mContext;
			Window appWindow = actvity.getWindow();

			//keep user settings to clear it later
			mClearFlag = (appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN;

			appWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			final int[] margins = getNeededMargin();
			mCloseableContainer = new MNGCloseableContainer(mContext, this);
			FrameLayout.LayoutParams presentationLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The margin array is ordered left, top, right, bottom. The top entry is not applied,
			// so the container reaches the top edge of the root.
			presentationLayoutParams.setMargins(margins[0], 0, margins[2], margins[3]);

			mCloseableContainer.setProgress(true);
			// The progress indicator stays on until AdImpression, and the countdown controls when
			// the close control appears.
			mCloseableContainer.addView(mAdView);
			mCloseableContainer.startCountDown(mCloseAppearanceDelay);

			getAdRootView().addView(mCloseableContainer,
					presentationLayoutParams);

			return true;
		}

		return false;
	}

	@Override
	public boolean isInterstitialReady() {
		if (mAdView != null)
			return mAdStarted;
		return false;
	}

	@Override
	public void releaseMemory() {
		if (mAdView != null) {
			mAdView.removeEventListener("AdLoaded", onAdLoaded);
			mAdView.removeEventListener("AdStopped", onAdStopped);
			mAdView.removeEventListener("AdImpression", onAdImpression);
			mAdView.removeEventListener("AdStarted", onAdStarted);
			mAdView.removeEventListener(VPAIDEventClick, onAdClicked);
			mAdView.removeEventListener("AdError", onAdError);

			// stopAd is called only while the ad is playing.
			if (mAdStarted)
			{
				mAdView.stopAd();
				mAdStarted = false;
			}
			
			// removeAdView reads mAdView and mCloseableContainer, so it has to run before they are
			// set to null.
			removeAdView();	

			mAdView = null;
			mCloseableContainer = null;
		}
		super.releaseMemory();
	}
	public ViewGroup getAdRootView() {
		// The decor view is tried first, then android.R.id.content. If neither is a FrameLayout
		// the result stays null, and the search repeats on the next call.
		if (mExpandParentView == null) {
			View rootContentView = null;
				rootContentView = ((Activity) mContext).getWindow().getDecorView();
			
			if (rootContentView instanceof FrameLayout) {
				mExpandParentView = (FrameLayout) rootContentView;
			} else if (rootContentView != null) {
				rootContentView = rootContentView.findViewById(android.R.id.content);
				if (rootContentView instanceof FrameLayout) {
					mExpandParentView = (FrameLayout) rootContentView;
				}
			}
		}
		return mExpandParentView;
	}

	private int[] getNeededMargin()
	{
		int topMargin = 0, bottomMargin = 0, leftMarin = 0, rightMargin = 0;

		ViewGroup expandParentView = getAdRootView();
		
		int[] locationOnScreen = new int[2];
		if (expandParentView != null)
		{
			// A y position of 0 means the root starts at the top of the screen, under any status
			// or navigation bar. The visible display frame supplies the insets. For example, a
			// frame of top 48 and bottom 1776 on a root 1920 high gives a top margin of 48 and a
			// bottom margin of 144. In any other case all margins stay 0.
			expandParentView.getLocationOnScreen(locationOnScreen);
			
			//case full screen no status bar / translucent or transparent status bar
			if (locationOnScreen[1] == 0)
			{
				Rect r = new Rect();
				expandParentView.getWindowVisibleDisplayFrame(r);
				topMargin = r.top;
				leftMarin = r.left;
				bottomMargin = expandParentView.getHeight() - r.bottom;
				rightMargin = expandParentView.getWidth() - r.right;
			}

		}
		MNGDebugLog.d(TAG, " leftMarin : " + leftMarin + " topMargin : " + topMargin + " rightMargin : " + rightMargin + " bottomMargin : " + bottomMargin);

		return new int[] {leftMarin, topMargin, rightMargin, bottomMargin};
	}
	
	private boolean isValidRootView()
	{
		if (!(mContext instanceof Activity)) {
			MNGDebugLog.e(TAG, "context is not instanceof activity");
			return false;
		}
		if (getAdRootView() == null) {
			MNGDebugLog.e(TAG, "cannot find root view");
			return false;
		}
		return true;
	}
	
	private boolean isValidId() {
		// Both ids must be non-null and non-empty.
		if (mPublisherId != null && !mPublisherId.equals("") && mPlacementId != null && !mPlacementId.equals(""))
			return true;
		
		MNGDebugLog.e(TAG,"verify your ids");
		return false;
	}

	@Override
	public void onClose() {
		// Playback stops before the views are removed. Removing them leads to onDetached, which
		// restores the window.
		if (mAdView != null) {
			
			if (mAdStarted)
			{
				mAdView.stopAd();
				mAdStarted = false;
			}
		}
		removeAdView();
		
	}

	@Override
	public void onDetached() {
		if (mClearFlag)
		{
			final Activity actvity = (Activity) mContext;
			Window appWindow = actvity.getWindow();
			appWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		interstitialDisappear();
		
	}
	private void removeAdView()
	{
		// The ad view is removed from the container, then the container from the root. Each parent
		// check makes a repeated call do nothing once the views are detached.
		if (mAdView != null && mAdView.getParent() != null && mAdView.getParent() instanceof ViewGroup) ((ViewGroup)mAdView.getParent()).removeView(mAdView);
		if (mCloseableContainer != null && mCloseableContainer.getParent() != null && mCloseableContainer.getParent() instanceof ViewGroup) ((ViewGroup)mCloseableContainer.getParent()).removeView(mCloseableContainer);

	}
}
