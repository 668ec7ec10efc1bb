package com.soltebex.sdk.perf.rewardedvideo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.request.RequestThread;
import com.soltebex.sdk.perf.util.IntentFactory;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.util.MNGAction;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.util.MNGDebugLog;

/**
 * Loads a rewarded video ad (VAST) and shows it in the fullscreen ad activity.
 * The reward of the ad response is earned when the activity reports the video completed.
 */
public class RewardedVideoAdHolder {

    private static final String TAG = "RewardedVideoAdHolder";
    private static final String BROADCAST_TAG = "message";

    private final Context mContext;
    private final String mPublisherId;
    private final String mAdListenerId;
    private final Handler mHandler;
    private MAdvertiseRewardedVideoListener mListener;
    private MNGRequestAdResponse mAdResponse;
    private RequestThread mRequestThread;
    private boolean mIsShown;

    private String mAge;
    private String mKeyWords;
    private Location mLocation;
    private MNGGender mGender;

    public RewardedVideoAdHolder(Context context, String publisherId) {
        mContext = context;
        mPublisherId = publisherId;
        // The time suffix keeps this holder's broadcast action apart from other holders'.
        mAdListenerId = "com.soltebex.sdk.RewardedVideoAd-event-listener " + System.currentTimeMillis();
        // Unregistered only in destroy(), so every holder must be destroyed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAdActivityBroadcast, new IntentFilter(mAdListenerId));
        mHandler = new Handler(mContext.getMainLooper());
    }

    public void setRewardedVideoListener(MAdvertiseRewardedVideoListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // mIsShown stays true until a ClOSED broadcast handled with a listener set.
        if (mIsShown) {
            MNGDebugLog.e(TAG, "Rewarded video cannot be loaded while being displayed.");
            return;
        }
        // Cleared first, so isReady() stays false until the new request succeeds.
        mAdResponse = null;
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mRequestThread = new RequestThread(getRewardedVideoRequest(), new RequestThread.RequestThreadListener() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse adResponse) {
                // Set on the request thread before the callback is posted to the main thread.
                mAdResponse = adResponse;
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.onRewardedVideoLoaded();
                    }
                });
            }

            @Override
            public void onTaskFailed(Exception exception) {
                mHandler.post(() -> {
                    if (mListener != null) {
                        mListener.onRewardedVideoError(exception);
                    }
                });
            }
        });
        mRequestThread.start();
    }

    private MNGRequestBuilder getRewardedVideoRequest() {
        // Uses the same seen-interstitial id list as InterstitialAdHolder.
        MNGRequestBuilder request = new MNGRequestBuilder(mContext, mPublisherId, new MNGAdPreferences(mContext).getSeenInterstitialAdId());
        request.setAdSize(MNGUtils.getScreenWidthDP(mContext), MNGUtils.getScreenHeightDP(mContext));
        request.setSCWH();
        request.enableVast();
        request.enableVideo();
        if (mLocation != null) {
            request.setLatitude(mLocation.getLatitude());
            request.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            request.setGender(mGender);
        }
        if (mAge != null) {
            request.setAge(mAge);
        }
        if (mKeyWords != null) {
            request.setKeyWord(mKeyWords);
        }
        return request;
    }

    /**
     * Stays true while the video is shown; show() checks mIsShown itself.
     */
    public boolean isReady() {
        return mAdResponse != null;
    }

    public void show() {
        if (!isReady() || mIsShown) {
            return;
        }
        // The response travels in the intent, not through a static field.
        Intent intent = IntentFactory.createIntentForAdActivity(mContext, mAdListenerId, mAdResponse);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            mIsShown = true;
            if (mListener != null) {
                mListener.onRewardedVideoAppeared();
            }
        } catch (ActivityNotFoundException e) {
            // mIsShown stays false here, so show() can be called again.
            MNGDebugLog.e(TAG, "The ad activity is not declared in the manifest " + e);
        }
    }

    public MNGRequestAdResponse getAdResponse() {
        return mAdResponse;
    }

    public void destroy() {
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAdActivityBroadcast);
        mListener = null;
        mAdResponse = null;
    }

    /**
     * The reward (currency, amount) of the video settings of the ad response, null if it has none.
     */
    private MAdvertiseVideoReward getReward() {
        MAdvertiseReward reward = mAdResponse == null || mAdResponse.getVideoSettings() == null
                ? null : mAdResponse.getVideoSettings().getReward();
        // The amount string is parsed as a double: "10" gives 10.0.
        return reward == null ? null : new MAdvertiseVideoReward(reward.getCurrency(), Double.parseDouble(reward.getAmount()));
    }

    public void setGender(MNGGender gender) {
        mGender = gender;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public void setKeyWords(String keyWords) {
        mKeyWords = keyWords;
    }

    private final BroadcastReceiver mAdActivityBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MNGAction action = (MNGAction) intent.getSerializableExtra(BROADCAST_TAG);
            // With no listener every event is dropped, ClOSED included, so the state below resets
            // only while a listener is set.
            if (action == null || mListener == null) {
                return;
            }
            switch (action) {
                case CLICKED:
                    mListener.onRewardedVideoClicked();
                    break;
                case COMPLETED:
                    // Must come before ClOSED, which clears mAdResponse and makes getReward()
                    // return null.
                    mListener.onUserRewardEarned(getReward());
                    break;
                case ClOSED:
                    mAdResponse = null;
                    mIsShown = false;
                    mListener.onRewardedVideoClosed();
                    break;
                default:
                    break;
            }
        }
    };
}
