/*
 * Loads an interstitial ad in the background, shows it in a separate activity, and reports load,
 * display, click and dismiss events to a listener. loadAd starts an MNGRequestAdTask built from
 * the targeting fields and the stored seen-ad id, and a success stores the response that
 * isAdLoaded checks. showAd starts MNGInterstitialAdActivity with that response and a per-instance
 * broadcast action. Click and close events come back through a local broadcast received here. A
 * close clears the response and the shown flag, so loadAd must run again before the next showAd,
 * and destroy unregisters the receiver and drops the listener.
 */
package com.soltebex.sdk.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.listener.MNGInterstitialAdListener;
import com.soltebex.sdk.util.MNGAction;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.sdk.util.MNGUtils;

import java.sql.Timestamp;

public class MNGInterstitialAd implements MNGAd
{
    private static final String TAG = MNGInterstitialAd.class.getSimpleName();
    /**
     * Extras key under which the activity's broadcast carries its MNGAction; read by
     * mAdActivityBrodcast.
     */
    public static final String BRODCAST_TAG = "message";

    /**
     * Set only by a successful request and cleared by loadAd, by a close event and by destroy;
     * isAdLoaded is true only while it is non-null.
     */
    private MNGAdResponse mAdResponse;

    private Context mContext;

    /**
     * Broadcast action built from the creation time, so the receiver filters on an action specific
     * to this instance.
     */
    private String mInterstitialAdId;

    /**
     * True from a successful activity start until the close broadcast arrives; while set, loadAd
     * is refused and showAd does nothing.
     */
    private boolean mIsShown;

    private String mPublisherId;

    private MNGInterstitialAdListener mInterstitialAdListener;

    private Handler mHandler;

    private MNGRequestBuilder mAdRequest;

    /**
     * Latest request task, kept so that a new load or destroy can call cancelCallBack on it.
     */
    private MNGRequestAdTask mRequestThread;

    private Location mLocation;

    private String mAge;

    private String mZip;

    private MNGGender mGender;

    public MNGInterstitialAd(Context context, String publisherId)
    {
        this.mContext = context;
        this.mPublisherId = publisherId;

        // The receiver stays registered for the object's whole life, so destroy is what
        // unregisters it.
        mInterstitialAdId = "com.soltebex.sdk.InterstitialAd-event-listner " + new Timestamp(System.currentTimeMillis());
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAdActivityBrodcast, new IntentFilter(mInterstitialAdId));

        // Uses a main-looper handler so that callbacks posted from the request task's results run
        // on the UI thread.
        this.mHandler = new Handler(this.mContext.getMainLooper());
    }

    /**
     * Begins loading the interstitial ad
     */
    public void loadAd()
    {
        // A load during display is refused until the close broadcast resets mIsShown.
        if (mIsShown)
        {
            MNGDebugLog.e(TAG, "InterstitialAd cannot be loaded while being displayed. Make sure your adapter calls adapterListener.onInterstitialDismissed().");
            return;
        }

        // Cleared first, so isAdLoaded returns false until the new request succeeds.
        mAdResponse = null;
        fetchAd();
    }

    private void fetchAd()
    {
        // The previous task gets cancelCallBack before a new task replaces it in mRequestThread.
        if (mRequestThread != null)
            mRequestThread.cancelCallBack();
        mRequestThread = new MNGRequestAdTask(getInterstitialRequest(), createTaskLisntener());
        mRequestThread.start();
    }

    private MNGRequestBuilder getInterstitialRequest()
    {
    	MNGAdPreferences preference = new MNGAdPreferences(this.mContext);
        // The stored seen interstitial id goes into each request; addSeenAd updates it after every
        // successful display.
        String adId = preference.getSeenInterstitialAdId();
        MNGRequestBuilder request = new MNGRequestBuilder(this.mContext,
                this.mPublisherId, adId);
        // Each targeting value is added only when set, so null fields are left out of the request.
        if (mLocation != null)
        {
            MNGDebugLog.d(TAG, "location is longitude: " + mLocation.getLongitude() + ", latitude: " + mLocation.getLatitude());
            request.setLatitude(mLocation.getLatitude());
            request.setLongitude(mLocation.getLongitude());
        }
        if (mAge != null)
        {
            request.setAge(mAge);
        }
        if (mGender != null)
        {
            request.setGender(mGender);
        }
        if (mZip != null)
        {
            request.setZip(mZip);
        }
        // The requested ad size is the full screen width and height in dp.
        request.setAdSize(MNGUtils.getScreenWidthDP(mContext), MNGUtils.getScreenHeightDP(mContext));
        return request;
    }

    /**
     * Works whether or not a load ever ran, and an IllegalArgumentException from unregistering is
     * logged rather than thrown.
     */
    public void destroy()
    {
        if (mRequestThread != null)
        {
            mRequestThread.cancelCallBack();
        }
        try
        {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAdActivityBrodcast);
        }
        catch(IllegalArgumentException e)
        {
        	MNGDebugLog.e(TAG, "IllegalArgumentException : " + e.toString());
        }
        // Posted runnables check the listener when they run, so callbacks still queued after this
        // point do nothing.
        mInterstitialAdListener = null;
        mAdResponse = null;
    }

    /**
     * Called when the load succeed
     */
    private void notifyAdLoaded()
    {
        // Posted to the main thread because it is reached from the request task's listener.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mInterstitialAdListener != null)
                    mInterstitialAdListener.onAdLoaded(MNGInterstitialAd.this);
            }
        });
    }

    /**
     * Called when the load fails
     */
    private void notifyLoadAdFailed(final Exception exception)
    {
    	mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mInterstitialAdListener != null)
                    mInterstitialAdListener.onError(MNGInterstitialAd.this, exception);
            }
        });
    }

    /**
     * Call when interstitial is displayed on screen
     */
    private void notifyAdDisplayed()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mInterstitialAdListener != null)
                    mInterstitialAdListener.onInterstitialDisplayed(MNGInterstitialAd.this);
            }
        });
    }

    /**
     * Call when interstitial is clicked
     */
    private void notifyAdClicked()
    {
    	// Not posted: it is called from the local broadcast receiver, which LocalBroadcastManager
    	// delivers on the main thread.
    	if (mInterstitialAdListener != null)
            mInterstitialAdListener.onAdClicked(MNGInterstitialAd.this);
    }

    /**
     * Called when the ad is dismissed from displayed state
     */
    private void notifyAdDismissed()
    {
    	if (mInterstitialAdListener != null)
            mInterstitialAdListener.onInterstitialDismissed(MNGInterstitialAd.this);
    }

    /**
     * Routes a failure to onError, and stores the response on success before notifying, so
     * isAdLoaded is already true inside onAdLoaded.
     */
    private MNGRequestAdTask.TaskListener createTaskLisntener()
    {
        return new MNGRequestAdTask.TaskListener()
        {
            @Override
            public void onTaskFailed(Exception exception)
            {
                notifyLoadAdFailed(exception);
            }

            @Override
            public void onTaskSucceed(MNGAdResponse response)
            {
                mAdResponse = response;
                notifyAdLoaded();
            }
        };
    }

    /**
     * Indicates whether the interstitial ad is loaded and ready to be displayed.
     *
     * @return boolean value indicating whether the interstitial ad can be shown.
     */
    public boolean isAdLoaded()
    {
        return mAdResponse != null;
    }

    /**
     * Serves ad content for the interstitial ad.
     */
    public void showAd()
    {
        // Returns silently when nothing is loaded or an ad is already showing; the listener is not
        // told.
        if (!isAdLoaded() || mIsShown)
            return;

        // Without a network the ad is not shown and stays loaded for a later call.
        if (MNGUtils.isNetworkAvailable(mContext))
        {
            Intent intent = new Intent(mContext, MNGInterstitialAdActivity.class);
            intent.putExtra("ad_extra", mAdResponse);
            // The listener id is the action this instance's receiver filters on.
            intent.putExtra("ad_listener_id", mInterstitialAdId);
            startActivity(intent);
        }
        else
        {
            MNGDebugLog.d(TAG, "No network available. Cannot show Ad.");
        }

    }

    private void startActivity(Intent intent)
    {
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            mContext.startActivity(intent);
            // Reached only if startActivity did not throw. A missing manifest entry is logged, and
            // the ad then stays loaded and not shown.
            onStartAdActivity();
        }
        catch (ActivityNotFoundException anfe)
        {
            MNGDebugLog.e(TAG, "unsureActivity wasn't declared in manifest " + anfe.toString());
        }
    }

    /**
     * Marks the ad displayed, calls its impression URL and records its id as seen for the next
     * request.
     */
    private void onStartAdActivity()
    {
        notifyAdDisplayed();
        mIsShown = true;
        mAdResponse.callAdImpressionUrl();
        addSeenAd(mAdResponse.getAdId());
    }

    public MNGInterstitialAdListener getInterstitialAdListener()
    {
        return mInterstitialAdListener;
    }

    public void setInterstitialAdListener(MNGInterstitialAdListener interstitialAdListener)
    {
        this.mInterstitialAdListener = interstitialAdListener;
    }

    public String getAge()
    {
        return mAge;
    }

    public void setAge(String age)
    {
        this.mAge = age;
    }

    public String getZip()
    {
        return mZip;
    }

    public void setZip(String zip)
    {
        this.mZip = zip;
    }

    public MNGRequestBuilder getAdRequest()
    {
        return mAdRequest;
    }

    public void setAdRequest(MNGRequestBuilder adRequest)
    {
        this.mAdRequest = adRequest;
    }

    public Location getLocation()
    {
        return mLocation;
    }

    public void setLocation(Location location)
    {
        this.mLocation = location;
    }

    public MNGGender getGender()
    {
        return mGender;
    }

    public void setGender(MNGGender gender)
    {
        this.mGender = gender;
    }

    private BroadcastReceiver mAdActivityBrodcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action arrives as a Serializable under BRODCAST_TAG; CLICKED and ClOSED are
            // handled and any other value is ignored.
            MNGAction action = (MNGAction) intent.getExtras().getSerializable(BRODCAST_TAG);
            switch (action)
            {
                case CLICKED:
                    notifyAdClicked();
                    break;
				case ClOSED:
					{
						// A close discards the response, so the same ad cannot be shown again
						// without a new loadAd.
						mAdResponse = null;
						mIsShown = false;
						notifyAdDismissed();
					}
					break;
				default:
					break;
            }
        }
    };

    /**
     * Writes the seen id to preferences on a new thread; getInterstitialRequest reads it on the
     * next load.
     */
    private void addSeenAd(final int adId)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                MNGAdPreferences sharePreferences = new MNGAdPreferences(mContext);
                sharePreferences.addSeenInterstitialAdId(adId);
            }
        }).start();
    }
}
