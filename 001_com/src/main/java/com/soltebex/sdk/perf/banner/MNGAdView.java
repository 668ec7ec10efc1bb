/*
 * A public banner that fetches an ad on a RequestThread and renders the response by swapping in a
 * new BannerView on the main thread. It then resizes itself to the response's preferred size.
 * While the window is visible, a one-shot timer refetches silently after the response's refresh
 * delay, and each finished fetch rearms it, so refreshing runs as a chain. Window visibility and
 * screen-off or user-present broadcasts pause and resume that chain, and destroy stops everything
 * and detaches the view.
 */
package com.soltebex.sdk.perf.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.base.BannerBaseView;
import com.soltebex.sdk.perf.base.NativeAdContainer;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.request.RequestThread;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.perf.util.MNGUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MNGAdView class managing and giving access to banner view 
 */
public class MNGAdView extends BannerBaseView implements MNGAd {
	/**
	 * Bound to the main looper. Content swaps and listener notifications are posted through it, so
	 * results arriving from the request or timer thread reach the app on the UI thread.
	 */
	Handler mHandler;
	private BannerView mBannerView;
	private Timer mRefreshTimer;
	private MNGAdListener mAdListener;
	/**
	 * Tracks window visibility. Fetch results and the user-present broadcast rearm the refresh
	 * timer only while this is true.
	 */
	private boolean mIsVisible;
	private MNGAdSize mAdSize;
	MNGRequestAdResponse mAdResponse;
	Context mContext;
	ImpressionWebView mImpressionWebView;



	public MNGAdView(Context context, String pubId, MNGAdSize adSize) {
		super(context, pubId, adSize);
		mContext = context;
		mAdSize = adSize;
		mHandler = new Handler(context.getMainLooper());		
	}
	
	private void onAdResponseReceived(final MNGRequestAdResponse adResponse, final boolean isSilent) {
		mAdResponse = adResponse;
		showContent(isSilent);
    	// Rearming after each response keeps the refresh chain going; a hidden view gets no timer
    	// until it becomes visible again.
    	if (mIsVisible) {
    		resumeRefresh();
    	}		 
	}
	
	private void fetchAd(final boolean isSilent) {
		// Any fetch still running is cancelled, so only the newest request delivers a response.
		if (mRequestThread != null) {
			mRequestThread.cancel();
        }
        mRequestThread = new RequestThread(getBannerRequest(), createTaskLisntener(isSilent));
        mRequestThread.start();
	}
	
	private MNGRequestBuilder getBannerRequest() {
        MNGRequestBuilder request;
        MNGAdPreferences mngPrefs = new MNGAdPreferences(getContext());
        // The stored seen banner ids, added by ImpressionHandler, go into every banner request.
        String seenAdList = mngPrefs.getSeenBannerAdId();
        request = new MNGRequestBuilder(getContext(), mPublisherId, seenAdList);
        if(mLocation != null) {
    		request.setLatitude(mLocation.getLatitude());
    		request.setLongitude(mLocation.getLongitude());
    	}
    	if(mGender != null) {
    		request.setGender(mGender);
    	}
    	if(mAge != null) {
    		request.setAge(mAge);
    	}
    	if(mZip != null) {
    		request.setZip(mZip);
    	}
    	if (mAdSize != null) {
    		request.setAdSize(mAdSize.getWidth(), mAdSize.getHeight());
		}
    	if(mKeyWords != null) {
    		request.setKeyWord(mKeyWords);
    	}
    	
    	if (mAdSize != null) {	
    		// Video and VAST are requested only when the slot is at least 267 by 150. A 300x250
    		// slot qualifies; a 320x50 slot does not.
    		if (mAdSize.getWidth() >= 267 && mAdSize.getHeight() >= 150) {
    			request.enableVast();
    			request.enableVideo();
    		}
    	}
    	request.setSCWH();
    	return request;
    }
	
	private RequestThread.RequestThreadListener createTaskLisntener(final boolean isSilent) {
		RequestThread.RequestThreadListener listener = new RequestThread.RequestThreadListener() {
			@Override
			public void onTaskSucceed(final MNGRequestAdResponse adResponse) {
				onAdResponseReceived(adResponse, isSilent);
			}
			
			@Override
			public void onTaskFailed(final Exception exception) {
				// Failures of silent refresh fetches are not reported, but the timer is still
				// rearmed, so refreshing keeps trying.
				if (!isSilent) {
					notifyLoadAdFailed(exception);
				}
				if (mIsVisible) {
		    		resumeRefresh();
		    	}
			}
		};
		return listener;
	}
	
	private void showContent(final boolean isSilent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAdResponse != null) {
					// The previous BannerView is released before the new one is created for the
					// latest response.
					if (mBannerView != null) {
						mBannerView.release();
					}
					mBannerView = new BannerView(getContext(), mAdResponse, createAdListener(), isSilent, createImpressionListener());
					mBannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					// This runs before the new BannerView's content exists, since that content is
					// built in a later main-looper pass.
					updateBannerSize();
					addView(mBannerView);
				}
			}
		});
	}
	
	private void updateBannerSize() {
		int width = getBannerWidth();
		int height = getBannerHeight();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if(layoutParams == null){
        	layoutParams = new ViewGroup.LayoutParams(width, height);
        }else{
        	layoutParams.width = width;
        	layoutParams.height = height;
        }
        setLayoutParams(layoutParams);
    }
	
	private int getBannerHeight() {
    	int height = mAdResponse.getPreferredHeight();
    	// A preferred height of 0 means none was given, so the banner fills its parent; any other
    	// value is in dp and is converted to pixels.
    	if (height == 0) {
    		return LayoutParams.MATCH_PARENT;
    	}
        return (int) (MNGUtils.convertDpToPixel(height, getContext()));
    }
	
	private int getBannerWidth() {
		int width = mAdResponse.getPreferredWidth();
		// Same rule as the height: a width of 0 becomes MATCH_PARENT.
		if (width == 0) {
    		return LayoutParams.MATCH_PARENT;
    	}
        return (int) (MNGUtils.convertDpToPixel(width, getContext()));
    }
	
	private void notifyLoadAdFailed(final Exception exception) {
        mHandler.post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onError(MNGAdView.this, exception);
				}
			}
		});
    }
	
	private void notifyAdLoaded() {
        mHandler.post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdLoaded(MNGAdView.this);
				}
			}
		});
    }
	
	private void notifyAdClicked() {
        mHandler.post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdClicked(MNGAdView.this);
				}
			}
		});
    }

	private void startRefresh() {
    	// A refresh value of 0 or less schedules nothing, which ends the chain. Otherwise the task
    	// fires once after that many milliseconds.
    	if (mAdResponse != null && mAdResponse.getRefresh() > 0) {
    		int refresh = mAdResponse.getRefresh();
    		RefreshTask task = new RefreshTask(MNGAdView.this);
    		mRefreshTimer = new Timer();
    		mRefreshTimer.schedule(task, refresh);
    	}
    }
	
	private MNGAdListener createAdListener() {
		MNGAdListener adListener = new MNGAdListener() {
			@Override
			public void onError(MNGAd ad, Exception exception) {
				notifyLoadAdFailed(exception);
			}
			
			@Override
			public void onAdLoaded(MNGAd ad) {
				notifyAdLoaded();
			}
			
			@Override
			public void onAdShown() {
			}
			
			@Override
			public void onAdClicked(MNGAd ad) {
				notifyAdClicked();
				// Click trackers fire in addition to the app callback, but only while a response
				// is still held.
				if (mAdResponse != null) {
					mAdResponse.callClickTrackers();
				}
			}

			@Override
			public void onAdShownVpaid() {
			}

			@Override
			public void notfiyAdCompleted(MNGAd ad) {
			}
		};
		return adListener;
	}
	
	private NativeAdContainer.ImpressionCallback createImpressionListener() {
    	NativeAdContainer.ImpressionCallback listener = new ImpressionHandler(this);
    	return listener;
	}
	
	private void unregisterScreenStateBroadcastReceiver() {
	    try {
	    	// Unregistering a receiver that was never registered throws IllegalArgumentException,
	    	// which is swallowed here.
	    	getContext().unregisterReceiver(mScreenStateReceiver);
	    } catch(Exception ignored) {

	    }
	}
	
	private void registerScreenStateBroadcastReceiver() {
		mScreenStateReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // Screen off pauses refresh and user present resumes it, each only while the
		        // window is visible.
		        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
		            if (mIsVisible) {
		            	pauseRefresh();
		            }
		        }
		        else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
		        	if (mIsVisible) {
		        		resumeRefresh();
		        	}
		        }
		    }
		};
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		getContext().registerReceiver(mScreenStateReceiver, filter);
	}
	
	private void resumeRefresh() {
		// Cancelling any existing timer before starting keeps at most one refresh pending.
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	    startRefresh();
    }
	
	private void pauseRefresh() {
    	if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
    }
	
	@Override
	public void loadAd() {
		fetchAd(false); 
	}
	
	public void loadAdFromResponse(MNGRequestAdResponse adResponse) {
		// Shows an already obtained response as a non-silent load, without a network request.
		onAdResponseReceived(adResponse, false);
	}
	
	@Override
	public void destroy() {
		// Teardown order: release the content, cancel any fetch, stop refresh, detach from the
		// parent and destroy the impression WebView. The listener and response are dropped last,
		// so callbacks posted late find nothing to report.
		if (mBannerView != null) {
			mBannerView.release();
			mBannerView = null;
		}
		if (mRequestThread != null) {
			mRequestThread.cancel();
        }
		pauseRefresh();
		if (getParent() != null && (getParent() instanceof ViewGroup)) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(this);
		}
		if (mImpressionWebView != null) {
			mImpressionWebView.destroy();
			mImpressionWebView = null;
		}
		
		mAdListener = null;
		mAdResponse = null;
	}
	
	public int getPreferredHeight() {
		// This throws a NullPointerException before a response arrives or after destroy, because
		// mAdResponse is null then.
		return mAdResponse.getPreferredHeight();
	}
	
	public MNGRequestAdResponse getAdResponse() {
		return this.mAdResponse;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerScreenStateBroadcastReceiver();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		unregisterScreenStateBroadcastReceiver();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	    // Becoming visible starts a refresh timer at once if a response with a positive refresh
	    // value is held; any other visibility cancels the timer.
	    if (visibility == VISIBLE) {
	    	mIsVisible = true;
	    	resumeRefresh();
	    } else {
	    	mIsVisible = false;
	    	pauseRefresh();
	    }
	}
	
	public MNGAdListener getAdListener() {
		return mAdListener;
	}

	public void setAdListener(MNGAdListener mAdListener) {
		this.mAdListener = mAdListener;
	}

	/**
	 * A one-shot task that runs on the Timer's thread and starts a silent fetch, so refreshed ads
	 * report neither load nor error to the app.
	 */
	private class RefreshTask extends TimerTask 
	{
		private final MNGAdView adView;
		RefreshTask(MNGAdView adView) {
			this.adView = adView;
		}

		@Override
		public void run() {
			adView.fetchAd(true);
		}
	}
}
