package com.soltebex.sdk.perf.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.listener.MNGInterstitialAdListener;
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
 * Loads an interstitial ad and shows it in {@link MNGInterstitialAdActivity}, which reads it from {@link #sharedResponse}.
 */
public class InterstitialAdHolder implements MNGAd {

    /**
     * Key of the MNGAction extra in the broadcasts from the ad activity.
     */
    private static final String TAG = "InterstitialAdHolder";
    private static final String BROADCAST_TAG = "message";

    /**
     * Handoff slot read by the ad activity, because the intent built in show() carries no
     * response. show() sets it just before starting the activity. It is cleared on ClOSED, on a
     * failed start, or by destroy() while it still holds this holder's response. A second show()
     * from any holder overwrites it.
     */
    public static MNGRequestAdResponse sharedResponse;

    private final Context mContext;
    private final String mPublisherId;
    private final String mAdListenerId;
    private final Handler mHandler;
    private MNGAdListener mAdListener;
    private MNGInterstitialAdListener mInterstitialListener;
    private MNGRequestAdResponse mAdResponse;
    private RequestThread mRequestThread;
    private boolean mIsShown;

    private String mAge;
    private String mKeyWords;
    private Location mLocation;
    private MNGGender mGender;

    public InterstitialAdHolder(Context context, String publisherId) {
        mContext = context;
        mPublisherId = publisherId;
        // The time suffix keeps this holder's broadcast action apart from other holders', so the
        // receiver gets only its own ad's events.
        mAdListenerId = "com.soltebex.sdk.InterstitialAd-event-listener " + System.currentTimeMillis();
        // Unregistered only in destroy(), so every holder must be destroyed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAdActivityBroadcast, new IntentFilter(mAdListenerId));
        // Load callbacks arrive on the request thread and are reposted here to the main thread.
        mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * One object must implement both listener types; it is stored in both fields.
     */
    public <T extends MNGAdListener & MNGInterstitialAdListener> void setAdListener(T listener) {
        mAdListener = listener;
        mInterstitialListener = listener;
    }

    @Override
    public void loadAd() {
        // mIsShown stays true until the ClOSED broadcast arrives.
        if (mIsShown) {
            MNGDebugLog.e(TAG, "Interstitial cannot be loaded while being displayed.");
            return;
        }
        // Cleared first, so isReady() stays false until the new request succeeds.
        mAdResponse = null;
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mRequestThread = new RequestThread(getInterstitialRequest(), new RequestThread.RequestThreadListener() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse adResponse) {
                // Set on the request thread before the callback is posted, so isReady() can turn
                // true before onAdLoaded runs.
                mAdResponse = adResponse;
                mHandler.post(() -> {
                    if (mAdListener != null) {
                        mAdListener.onAdLoaded(InterstitialAdHolder.this);
                    }
                });
            }

            @Override
            public void onTaskFailed(Exception exception) {
                mHandler.post(() -> {
                    if (mAdListener != null) {
                        mAdListener.onError(InterstitialAdHolder.this, exception);
                    }
                });
            }
        });
        mRequestThread.start();
    }

    private MNGRequestBuilder getInterstitialRequest() {
        // Ids of interstitials already shown go into the request; show() adds each displayed ad's
        // id.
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

    public boolean isReady() {
        return mAdResponse != null && !mIsShown;
    }

    /**
     * An expire of 0 or less means the ad never expires. Otherwise it is in epoch milliseconds:
     * expire 5000 is expired once currentTimeMillis passes 5000. show() does not check this.
     */
    public boolean isExpired() {
        return mAdResponse != null && mAdResponse.getExpire() > 0 && System.currentTimeMillis() > mAdResponse.getExpire();
    }

    public void show() {
        if (!isReady()) {
            return;
        }
        // Must be set before startActivity, since the activity reads the response from here.
        sharedResponse = mAdResponse;
        Intent intent = IntentFactory.createIntentForAdActivity(mContext, mAdListenerId, null);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
            // Marked shown and recorded as seen only after startActivity returns without throwing.
            mIsShown = true;
            new MNGAdPreferences(mContext).addSeenInterstitialAdId(mAdResponse.getAdId());
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDisplayed(this);
            }
        } catch (ActivityNotFoundException e) {
            // Undo the handoff so no stale response is left for a later activity.
            sharedResponse = null;
            MNGDebugLog.e(TAG, "The ad activity is not declared in the manifest " + e);
        }
    }

    public MNGRequestAdResponse getAdResponse() {
        return mAdResponse;
    }

    @Override
    public void destroy() {
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAdActivityBroadcast);
        // Cleared only if still ours; another holder may have handed over its own response since.
        if (sharedResponse == mAdResponse) {
            sharedResponse = null;
        }
        mAdListener = null;
        mInterstitialListener = null;
        mAdResponse = null;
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
            // Intents without an MNGAction under this key are ignored.
            MNGAction action = (MNGAction) intent.getSerializableExtra(BROADCAST_TAG);
            if (action == null) {
                return;
            }
            switch (action) {
                case CLICKED:
                    if (mAdListener != null) {
                        mAdListener.onAdClicked(InterstitialAdHolder.this);
                    }
                    break;
                case COMPLETED:
                    if (mAdListener != null) {
                        mAdListener.notfiyAdCompleted(InterstitialAdHolder.this);
                    }
                    break;
                case ClOSED:
                    // The response is discarded, so loadAd() must run again before the next
                    // show().
                    sharedResponse = null;
                    mAdResponse = null;
                    mIsShown = false;
                    if (mInterstitialListener != null) {
                        mInterstitialListener.onInterstitialDismissed(InterstitialAdHolder.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
