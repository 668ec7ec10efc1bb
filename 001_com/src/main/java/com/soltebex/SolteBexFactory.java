/*
 * Requests one ad of a chosen kind (thumbnail, banner, interstitial, rewarded video, native,
 * native collection or infeed) for a placement by walking a waterfall of ad servers. Each public
 * load or create call checks preconditions in initializeRequest, then a reCreate helper asks
 * selectNextAdapter for the server at the next priority and starts a mediation adapter. The
 * factory is itself the adapter's listener: each adapter failure callback retries at the next
 * priority, and only when no server is left does it report failure to the app. Success and final
 * failure are posted to the app's listener on the main looper. Per-type pending flags, mBusy and
 * the static running-factory count track requests in flight, and debug-mode reports are built
 * alongside.
 */
package com.soltebex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.VisibleForTesting;

import com.zalnelia.bluestack.BlueStack;
import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.error.AdError;
import com.zalnelia.bluestack.error.AdExpiredError;
import com.zalnelia.bluestack.error.AdapterNotFoundError;
import com.zalnelia.bluestack.error.AlreadyShownRewardedError;
import com.zalnelia.bluestack.error.BlockedByGDPRError;
import com.zalnelia.bluestack.error.BusyFactoryError;
import com.zalnelia.bluestack.error.InternetError;
import com.zalnelia.bluestack.error.LastIdError;
import com.zalnelia.bluestack.error.NoAdError;
import com.zalnelia.bluestack.error.NotShownInterstitialError;
import com.zalnelia.bluestack.error.RequestCappedError;
import com.zalnelia.bluestack.error.SDKUninitializedError;
import com.zalnelia.bluestack.error.TimeOutError;
import com.zalnelia.bluestack.error.WrongPlacementIdError;
import com.zalnelia.bluestack.internal.PlacementTimeoutController;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.internal.config.Placement;
import com.zalnelia.bluestack.internal.initialization.ReInitializer;
import com.soltebex.global.MNGConstants;
import com.soltebex.listener.BluestackThumbnailListener;
import com.soltebex.listener.MAdvertiseRewardedVideoListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInfeedListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.listener.MNGRefreshListener;
import com.soltebex.models.MAdvertiseVideoReward;
import com.soltebex.trackings.TrackingManager;
import com.soltebex.util.AdRequestReport;
import com.soltebex.util.CappedRequestInfo;
import com.soltebex.util.DebugRequestLogger;
import com.soltebex.util.MAdvertiseInfeedFrame;
import com.soltebex.util.SolteBexType;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.RequestCappingManager;
import com.soltebex.util.RewardedVideoManager;
import com.soltebex.util.WaterfallEntry;
import com.soltebex.util.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeoutException;

/**
 * This is the Factory that request ads and return them via Listener triggered
 * on the main thread. Before request it, you have to call SolteBexFactory.initialize(appId).
 */
public class SolteBexFactory extends SolteBexAdapter2 implements MNGBannerListener, MNGInterstitialListener, MNGNativeListener,
        MNGNativeCollectionListener, MNGClickListener, MNGInfeedListener, MNGRefreshListener, MAdvertiseRewardedVideoListener,BluestackThumbnailListener {
    public final static String INALL_TARGETTING_KEY = "inall";
    public final static String INALL_HR_TARGETTING_KEY = "inall_hr";
    /**
     * Application id shared by every factory in the process. It is set by initialize or, when
     * still null, taken from the placement id in setPlacementIdAppId; setPlacementEvent needs it
     * to reinitialize an expired configuration.
     */
    private static String sAppId;
    private static final String TAG = "SolteBexFactory";
    /**
     * Process-wide count of factories with a request in flight. It rises by one when a create call
     * starts an adapter. It falls in onDidLoad, in onDidFail when the factory was busy, and in
     * releaseMemoryWhenBusy.
     */
    private static int sNumberOfRunningFactory = 0;
    private String mPlacementId;
    private int mRefreshRate;
    private boolean mIsBannerRefreshEnabled = true;
    private String mKeyWords;
    /**
     * Position in the placement's waterfall. Zero means no server is selected yet.
     * selectNextAdapter increments before the lookup, so the first server tried has priority 1.
     * initializeRequest resets it to 0, and so does running past the last server.
     */
    private int mCurrentAdapterPriority;
    private SolteBexAdapter mCurrentAdapter;
    private MNGFrame mFrame;
    private MNGPreference mPreference;
    private boolean mAutoDisplay;
    /**
     * True from the moment a create call starts an adapter until the request loads, fails or is
     * released. While it is true, initializeRequest rejects new requests with BusyFactoryError.
     */
    private boolean mBusy = false;
    /**
     * When true, banner and infeed loads wrap the network view in an MNGAdView2 container before
     * handing it to the listener; setRefreshable changes it.
     */
    private boolean mRequestContainer = true;
    private MNGSharedPreferences mSharedPreferences;
    /**
     * All three handlers are bound to the context's main looper. mHandler posts listener callbacks
     * and waterfall retries, mTimeoutHandler is handed to each adapter, and mTimeoutGlobalHandler
     * runs the global timeout task.
     */
    private Handler mHandler;
    private Handler mTimeoutHandler;
    private Handler mTimeoutGlobalHandler;
    private AdRequestReport mMNGEvent;
    private WaterfallEntry mMNGStack;
    private boolean mIsModeDebug = false;
    private boolean mWithOutCover = false;
    private MNGAdView2 mMNGContainerView;
    /**
     * Kept true while an interstitial may be on screen. releaseCallbacks then keeps the adapter
     * and any queued posts, so interstitialDisappear can still reach the listener.
     */
    private boolean mCurrentFactoryIsShowingInterstitial = false;
    private MNGNativeCollectionLoader mCollectionAdapter;
    private Context mContext;
    /**
     * Placement id whose interstitial has loaded without being auto-displayed.
     */
    private String mDidCreateInter = "";
    private String mRequestDetails = "";
    /**
     * Each mLastPlacementId field works with the matching mReq flag as a duplicate guard. A create
     * call for the same placement while that type's request is still pending throws LastIdError.
     * Every field starts as an empty string, so the first call never matches.
     */
    private String mLastPlacementIdBanner = "";
    private String mLastPlacementIdInter = "";
    private String mLastPlacementIdVideo = "";
    private String mLastPlacementIdInfeed = "";
    private String mLastPlacementIdThumbnail = "";
    private String mLastPlacementIdNative = "";
    /**
     * Once set, a late interstitialDidLoad from the adapter is ignored. createInterstitial resets
     * it at the start of each new request.
     */
    private boolean mFailInter = false;
    private boolean mReqBanner = false;
    private boolean mReqInter = false;
    private boolean mReqVideo = false;
    private boolean mReqNative = false;
    private boolean mReqInfeed = false;
    private boolean mReqThumbnail = false;
    /**
     * Thumbnail size and placement values are kept so that every waterfall step in
     * reCreateThumbnail passes the same geometry to each adapter.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private int mGravity;
    private int mLeftRight;
    private int mTopBottom;
    private Runnable mTimeoutGlobalRunnable;
    private AdServer currentAdServer;
    /**
     * Optional; only the two-argument constructor sets it. It is started and stopped around
     * interstitial and rewarded-video requests, and once it reports a timeout, selectNextAdapter
     * returns null and the waterfall stops.
     */
    private PlacementTimeoutController placementTimeoutController;


    /**
     * Create a new SolteBexFactory
     *
     * @param context {@link Context}
     */
    public SolteBexFactory(Context context) {
        // mTimeOut and mTimeOutGlobal are inherited fields. The 1000 ms per-adapter timeout is
        // passed to every adapter the mediation factory creates; the 3000 ms global delay is used
        // by initTimeoutGlobal.
        super(context);
        mContext = context;
        // A missing app id is only logged here. Construction continues, and setPlacementId can
        // still derive the id from the placement.
        if(sAppId == null) {
            Log.e(TAG,"You must call SolteBexFactory.initialize(YOUR_APP_ID)");
        }
        mSharedPreferences = new MNGSharedPreferences(mContext);
        mHandler = new Handler(mContext.getMainLooper());
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mTimeoutGlobalHandler = new Handler(mContext.getMainLooper());
        mTimeOut = 1000;
        mTimeOutGlobal = 3000;
        mCurrentAdapterPriority = 0;
    }

    /**
     * Adds a placement timeout controller on top of the plain constructor, which enables the
     * timeout checks in selectNextAdapter and in the interstitial and rewarded-video flows.
     */
    public SolteBexFactory(Context context, PlacementTimeoutController placementTimeoutController) {
        this(context);
        this.placementTimeoutController = placementTimeoutController;
    }

    public static void initializeForCordova(Context context, String sAppId) {
        SolteBexFactory.initialize(context, sAppId, true);
    }

    public static void initialize(Context context, String sAppId) {
        SolteBexFactory.initialize(context, sAppId, false);
    }

    private static void initialize(Context context, String sAppId, boolean forCordova) {
        // Static assignment, so every factory instance, existing or future, sees the new id.
        SolteBexFactory.sAppId = sAppId;
    }

    public static int getNumberOfRunningFactory() {
        return sNumberOfRunningFactory;
    }

    /**
     * Walks the waterfall until an adapter accepts the thumbnail request. Each pass takes the next
     * priority; null means the servers are exhausted or the placement timed out, so the method
     * returns false. A synchronous false from createThumbnail moves straight on to the next
     * priority. For example, with servers at priorities 1 and 2, where 1 refuses and 2 accepts, it
     * returns true with mCurrentAdapterPriority at 2. True means only that a load has started; the
     * outcome arrives through thumbnailDidLoad or thumbnailDidFail.
     */
    private boolean reCreateThumbnail() {
        boolean isCreated;
        SolteBexType type;
        do {
            type = SolteBexType.SolteBexTypeThumbnail;
            mCurrentAdapter = selectNextAdapter(type);
            if (mCurrentAdapter == null) {
                return false;
            }
            mCurrentAdapter.setRequestType(type);
            mCurrentAdapter.setThumbnailListener(this);
            mCurrentAdapter.setClickListener(this);
            mCurrentAdapter.setDebugMode(MNGConstants.DEBUG_MODE || mIsModeDebug);
            // Called before the create call, so the debug stack timeout and the analytics pending
            // request exist for this priority before the adapter can call back.
            loadStarted(mCurrentAdapter);
            isCreated = mCurrentAdapter.createThumbnail(mPreference, mMaxWidth, mMaxHeight, mGravity, mLeftRight, mTopBottom);
        } while (!isCreated);
        return true;
    }

    /**
     * The pending flag is cleared at once, not inside the post, so the duplicate guard lets the
     * app retry immediately. onRequestFail and the listener run later on the main thread.
     */
    private void onThumbnailError(final AdError e) {
        mReqThumbnail = false;
        mHandler.post(() -> {
            onRequestFail(e);
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidFail(e);
            }
        });
    }

    /**
     * Same waterfall loop as reCreateThumbnail, but each adapter gets the resolved frame and
     * merged preference for a banner.
     */
    private boolean reCreateBanner(MNGFrame frame, MNGPreference preference) {
        boolean isCreated;
        SolteBexType type;
        do {
            type = SolteBexType.SolteBexTypeBanner;
            mCurrentAdapter = selectNextAdapter(type);
            if (mCurrentAdapter == null) {
                return false;
            }
            mCurrentAdapter.setRequestType(type);
            mCurrentAdapter.setBannerListener(this);
            mCurrentAdapter.setClickListener(this);
            mCurrentAdapter.setDebugMode(MNGConstants.DEBUG_MODE || mIsModeDebug);
            loadStarted(mCurrentAdapter);
            isCreated = mCurrentAdapter.createBanner(frame, preference);

        } while (!isCreated);
        return true;
    }

    private void onBannerError(final AdError e) {
        mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestFail(e);
                if (mBannerListener != null) {
                    mBannerListener.bannerDidFail(e);
                }
            }
        });
    }

    /**
     * Interstitial waterfall step. Each adapter also becomes the placement timeout controller's
     * listener before it starts loading.
     */
    private boolean reCreateInterstitial(MNGPreference preference, boolean autoDisplay) {
        boolean isCreated;
        SolteBexType type;
        do {
            type = SolteBexType.SolteBexTypeInterstitial;
            mCurrentAdapter = selectNextAdapter(type);
            if (mCurrentAdapter == null) {
                return false;
            }
            setPlacementTimeoutListener(mCurrentAdapter);
            mCurrentAdapter.setRequestType(type);
            mCurrentAdapter.setInterstitialListener(this);
            mCurrentAdapter.setClickListener(this);
            mCurrentAdapter.setDebugMode(MNGConstants.DEBUG_MODE || mIsModeDebug);
            loadStarted(mCurrentAdapter);
            isCreated = mCurrentAdapter.createInterstitial(preference, autoDisplay);

        } while (!isCreated);
        return true;
    }


    /**
     * Setting mFailInter makes any later interstitialDidLoad from an adapter a no-op for this
     * request.
     */
    private void onInterstitialError(final AdError e) {
        mReqInter = false;
        mFailInter = true;
        mHandler.post(() -> {
            onRequestFail(e);
            setInterGlobalFail(e);
        });
    }


    /**
     * Used when an auto-displayed interstitial cannot be shown and by the interstitial branch of
     * the global timeout. It finishes the request, clears the showing flag and reports
     * NotShownInterstitialError.
     */
    private void onDidFailInterstitial() {
        mFailInter = true;
        onDidFail();
        mCurrentFactoryIsShowingInterstitial = false;
        setInterGlobalFail(new NotShownInterstitialError());

    }

    /**
     * Invokes the listener on the calling thread with no post. Callers here run it inside mHandler
     * posts, except the AdExpiredError path of interstitialDidFail.
     */
    private void setInterGlobalFail(final Exception e) {
        if (mInterstitialListener != null) {
            mInterstitialListener.interstitialDidFail(e);
        }
    }

    /**
     * Reports an interstitial as loaded without starting a request. It clears the pending flag,
     * records the placement in mDidCreateInter and posts interstitialDidLoad.
     */
    private void interstitialAlreadyLoaded() {
        mReqInter = false;
        mDidCreateInter = mPlacementId;
        mHandler.post(() -> {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidLoad();
            }
        });
    }

    /**
     * Rewarded-video waterfall step. No click listener is attached here; clicks arrive through
     * onRewardedVideoClicked instead.
     */
    private boolean reCreateRewardedVideo(MNGPreference preference) {
        boolean isCreated;
        SolteBexType type;
        do {
            type = SolteBexType.SolteBexTypeVideo;
            mCurrentAdapter = selectNextAdapter(type);
            if (mCurrentAdapter == null) {
                return false;
            }
            mCurrentAdapter.setRequestType(type);
            mCurrentAdapter.setRewardedVideoListener(this);
            mCurrentAdapter.setDebugMode(MNGConstants.DEBUG_MODE || mIsModeDebug);
            loadStarted(mCurrentAdapter);
            isCreated = mCurrentAdapter.createRewardedVideo(preference);

        } while (!isCreated);
        return true;
    }

    /**
     * Clears the pending video flag at once, then on the main thread ends the request and forwards
     * the error to the app.
     */
    private void onRewardedVideoError(final AdError e) {
        mReqVideo = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestFail(e);
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoError(e);
                }
            }
        });
    }

    /**
     * Reports a load without starting a request. loadRewardedVideo uses it when a video is already
     * registered for this placement.
     */
    private void rewardedVideolAlreadyLoaded() {
        mReqVideo = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoLoaded();
                }
            }
        });
    }


    /**
     * Stores the cover flag so nativeObjectDidFail can retry the next server with the same choice.
     */
    private boolean reCreateNative(MNGPreference preference, boolean isWithoutCover) {
        mWithOutCover = isWithoutCover;
        boolean isCreated;
        SolteBexType type;
        do {
            type = SolteBexType.SolteBexTypeNative;
            mCurrentAdapter = selectNextAdapter(type);
            if (mCurrentAdapter == null) {
                return false;
            }
            mCurrentAdapter.setRequestType(type);
            mCurrentAdapter.setNativeListener(this);
            mCurrentAdapter.setClickListener(this);
            mCurrentAdapter.setDebugMode(MNGConstants.DEBUG_MODE || mIsModeDebug);
            loadStarted(mCurrentAdapter);
            isCreated = mCurrentAdapter.createNative(preference, isWithoutCover);

        } while (!isCreated);
        return true;
    }

    private void onNativeError(final AdError e) {
        mReqNative = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestFail(e);
                if (mNativeListener != null) {
                    mNativeListener.nativeObjectDidFail(e);
                }
            }
        });
    }

    /**
     * Native collections have no pending flag or duplicate guard, so only the request end and the
     * listener are handled.
     */
    private void onNativeCollectionError(final AdError e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onRequestFail(e);
                if (mNativeCollectionListener != null) {
                    mNativeCollectionListener.nativeAdCollectionDidFail(e);
                }
            }
        });
    }

    /**
     * Frees the previous collection loader before a new one replaces it, and also on
     * releaseMemory.
     */
    private void releaseCollection() {
        if (mCollectionAdapter != null) {
            mCollectionAdapter.releaseMemory();
            mCollectionAdapter = null;
        }
    }

    /**
     * Infeed waterfall step. It takes an MAdvertiseInfeedFrame, so callers convert mFrame before
     * calling it.
     */
    private boolean reCreateInfeed(MAdvertiseInfeedFrame frame, MNGPreference preference) {

        boolean isCreated;
        SolteBexType type;
        do {
            type = SolteBexType.SolteBexTypeInfeed;
            mCurrentAdapter = selectNextAdapter(type);
            if (mCurrentAdapter == null) {
                return false;
            }
            mCurrentAdapter.setRequestType(type);
            mCurrentAdapter.setInfeedListener(this);
            mCurrentAdapter.setClickListener(this);
            mCurrentAdapter.setDebugMode(MNGConstants.DEBUG_MODE || mIsModeDebug);
            loadStarted(mCurrentAdapter);
            isCreated = mCurrentAdapter.createInfeed(frame, preference);

        } while (!isCreated);
        return true;
    }

    private void onInfeedError(final AdError e) {
        mReqInfeed = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onRequestFail(e);
                if (mInfeedListener != null) {
                    mInfeedListener.infeedDidFail(e);
                }
            }
        });
    }

    /**
     * Validates a new request and resets per-request state. The checks run in order: SDK
     * initialized, placement id set, factory not busy, device online, placement known to the
     * configuration, and not capped. After the report is started, each later rejection ends the
     * debug event with its own status before throwing; for example an unknown placement records
     * status 2 and throws WrongPlacementIdError.
     */
    private void initializeRequest(String methodName, MNGPreference preference) throws BusyFactoryError, InternetError,
            RequestCappedError, SDKUninitializedError, WrongPlacementIdError {
        // When several checks fail at once, SDKUninitializedError takes precedence, then
        // WrongPlacementIdError, and BusyFactoryError is thrown only when the other two pass.
        if (!BlueStack.isInitialized() || mBusy || mPlacementId == null) {
            if (!BlueStack.isInitialized()) {
                throw new SDKUninitializedError();
            }
            if (mPlacementId == null) {
                throw new WrongPlacementIdError();
            }
            throw new BusyFactoryError();
        }
        mRequestDetails = "";
        // Resetting to 0 makes every new request start the waterfall again at priority 1.
        mCurrentAdapterPriority = 0;
        // Runs before initializeMNGEvent so that mIsModeDebug reflects the current configuration
        // when deciding whether to build a report.
        selectAdServers();
        initializeMNGEvent(methodName, preference);
        Placement placement  = DependencyProvider.INSTANCE.getDispatcherConfig().getPlacement(mPlacementId);
        if (!MNGUtils.isOnline(mContext)) {
            eventEnd("5");
            throw new InternetError();
        }
        if (placement == null) {
            eventEnd("2");
            throw new WrongPlacementIdError();
        }
        // A capped placement throws RequestCappedError carrying the capping info as JSON, or an
        // empty string when that info has no JSON form.
        if (RequestCappingManager.getInstance(mSharedPreferences).isCapped(mPlacementId, placement)) {
            eventEnd("3");
            CappedRequestInfo cappedRequestInfo = RequestCappingManager.getInstance(mSharedPreferences).getCapping(mPlacementId, placement);
            if (cappedRequestInfo.toJson() != null) {
                throw new RequestCappedError(cappedRequestInfo.toJson());
            }
            throw new RequestCappedError("");
        }
    }

    /**
     * Copies the placement's refresh rate and keywords and the configuration's debug flag into
     * fields. For an unknown placement it returns early and the previous values stay.
     */
    private void selectAdServers() {
        DependencyProvider dependencyProvider = DependencyProvider.INSTANCE;
        Placement placement = dependencyProvider.getDispatcherConfig().getPlacement(mPlacementId);
        if (placement == null) {
            return;
        }
        mRefreshRate = placement.getRefreshRate() ;
        mKeyWords = placement.getKeyWords();
        mIsModeDebug = dependencyProvider.getDispatcherConfig().isDebugModeEnabled();
    }

    /**
     * Finishes a successful request. It marks the stack entry and event as successful, lowers the
     * running count, clears mBusy, completes the analytics pending request for the server at the
     * current priority with result 1, and in debug mode logs the request details. Unlike
     * onDidFail, the decrement here is not conditional on mBusy.
     */
    private void onDidLoad() {
        stackEnd(null);
        eventEnd("1");
        sNumberOfRunningFactory -= 1;
        mBusy = false;
        if (mPlacementId != null && mContext != null) {
            AdServer adServer = DependencyProvider.INSTANCE.getDispatcherConfig().getAdServer(mPlacementId, mCurrentAdapterPriority);
            if (adServer != null) {
                AnalyticsTracker.getInstance().completePendingRequest(mContext, mPlacementId, adServer.getName(), mCurrentAdapterPriority, 1);
            }
            if (mSharedPreferences != null && mIsModeDebug && mPreference != null) {
                DebugRequestLogger.getInstance(mContext).addPlacementEntry(mPlacementId, mPreference, mRequestDetails, mFrame);
            }
        }
    }
    
    

    /**
     * The decrement only happens while busy, so a second failure report for the same request
     * cannot lower the running count twice.
     */
    private void onDidFail() {
        eventEnd("1");
        if (mBusy) {
            sNumberOfRunningFactory -= 1;
            mBusy = false;
        }
    }

    /**
     * BusyFactoryError and LastIdError reject a new call while another request is still running.
     * Finishing here would clear the busy state of that running request, so these two are skipped.
     */
    private void onRequestFail(AdError e) {
        if (!(e instanceof BusyFactoryError) && !(e instanceof LastIdError)) {
            onDidFail();
        }
    }


    /**
     * The local currentAdServer shadows the field of the same name; only selectNextAdapter writes
     * the field.
     */
    private void loadStarted(SolteBexAdapter adapter) {
        stackStart(String.valueOf(adapter.getTimeOut()));
        AdServer currentAdServer = DependencyProvider.INSTANCE.getDispatcherConfig().getAdServer(mPlacementId, mCurrentAdapterPriority);
        if (currentAdServer != null) {
            AnalyticsTracker.getInstance().setPendingRequest(mPlacementId, currentAdServer.getName(), mCurrentAdapterPriority);
        }

    }

    /**
     * Builds the debug report only in debug mode for a known placement. The current capping count
     * defaults to 0 when the capping manager returns no info.
     */
    private void initializeMNGEvent(String methodName, MNGPreference preference) {
        if (mIsModeDebug && mPlacementId != null && mContext != null) {
            Placement placement = DependencyProvider.INSTANCE.getDispatcherConfig().getPlacement(mPlacementId);
            if (placement != null && mSharedPreferences != null) {
                int currentCapping = 0;
                if (RequestCappingManager.getInstance(mSharedPreferences).getCapping(mPlacementId, placement) != null) {
                    currentCapping = RequestCappingManager.getInstance(mSharedPreferences).getCapping(mPlacementId, placement).getCapping();
                }
                mMNGEvent = new AdRequestReport(mContext, mPlacementId,  methodName, currentCapping, placement.getCapping(), preference);
            }
            // The method name is added to the text details even when no report object could be
            // built.
            mRequestDetails += "methode : " + methodName + "\n\n";
        }
    }


    /**
     * Records the adapter's timeout on the current debug stack entry; it does nothing outside
     * debug mode.
     */
    private void stackStart(String timeout) {
        if (mIsModeDebug) {
            if (mMNGStack != null) {
                mMNGStack.setTimeout(timeout);
            }
        }
    }

    /**
     * Closes the debug stack entry with a code chosen from the exception: null gives 1,
     * TimeoutException gives 3, AdapterNotFoundError gives 7, BlockedByGDPRError gives 10, and
     * anything else gives 2. A missing entry is created on demand for the current priority; if
     * none can be made, only the text details are written.
     */
    private void stackEnd(Exception e) {
        if (mIsModeDebug) {
            if (mMNGStack == null) {
                initializeMNGStack(DependencyProvider.INSTANCE.getDispatcherConfig().getAdServer(mPlacementId, mCurrentAdapterPriority));
            }
            if (mMNGStack != null) {
                if (e == null) {
                    mMNGStack.complete("1");
                    mRequestDetails += "success\n";
                } else if (e instanceof TimeoutException) {
                    mMNGStack.complete("3");
                    mRequestDetails += "fail time out\n";
                } else if (e instanceof AdapterNotFoundError) {
                    mMNGStack.complete("7");
                } else if (e instanceof BlockedByGDPRError) {
                    mMNGStack.complete("10");
                } else {
                    mMNGStack.complete("2");
                    mRequestDetails += "noAd\n";
                }
            } else {
                filRequestDetails(e);
            }
        }
    }

    /**
     * Text-only counterpart of stackEnd's mapping, used when no stack entry exists.
     */
    private void filRequestDetails(Exception e) {
        if (e == null) {
            mRequestDetails += "success\n";
        } else if (e instanceof TimeoutException) {
            mRequestDetails += "fail time out\n";
        } else {
            mRequestDetails += "noAd\n";

        }
    }

    /**
     * Sets a process-wide flag. Each adapter's debug mode is this flag ORed with the placement's
     * own debug setting.
     */
    public static void setDebugModeEnabled(boolean isDebug) {
        MNGConstants.DEBUG_MODE = isDebug;
        TrackingManager.getInstance().setDebugMode(isDebug);
    }

    /**
     * Fills the app id only when none is set and the SDK is initialized. The first path segment of
     * the placement id becomes the app id and is also saved to shared preferences; an empty first
     * segment only logs the expected format.
     */
    private void setPlacementIdAppId(String placementId) {
        if (sAppId == null) {
            if(BlueStack.isInitialized()) {
                if (!SolteBexHelper.firstPathSegment(placementId).isEmpty()) {
                    sAppId = SolteBexHelper.firstPathSegment(placementId);
                    MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(mContext);
                    sharedPreferences.setAppId(sAppId);
                } else {
                    Log.e(TAG, "You must put you placementId in this format : /YOUR_APP_ID/PLACEMENT_ID");
                }
            } else {
                Log.e(TAG, "You must call SolteBexFactory.initialize(YOUR_APP_ID)");
            }
        }
    }

    /**
     * Reinitializes when the configuration is expired. An expiration or current date that cannot
     * be obtained also counts as expired, so a null date triggers reinitialization whenever an app
     * id exists.
     */
    private void setPlacementEvent() {
        Date expDate = MNGUtils.getDate(DependencyProvider.INSTANCE.getDispatcherConfig().getExpirationDate());
        Date currentDate = MNGUtils.getCurrentDate();
        boolean isExpired = (expDate == null || currentDate == null || currentDate.after(expDate));
        if (isExpired && sAppId != null) {
            ReInitializer.reinitialize(mContext, sAppId);
        }
    }

    /**
     * Moves the waterfall one step. It releases the previous adapter, stops if the placement has
     * timed out, increments the priority and looks up that server. A found server yields an
     * adapter from the mediation factory with the shared timeout handler and mTimeOut. A missing
     * server resets the priority to 0 and returns null; for example, after servers 1 and 2 have
     * both failed, the next call looks up 3, finds nothing and ends the waterfall.
     */
    private SolteBexAdapter selectNextAdapter(SolteBexType type) {
        releaseCurrentAdapter(type);
        if (placementTimeoutController != null && placementTimeoutController.isTimedOut()) {
            return null;
        }
        mCurrentAdapterPriority++;
        DependencyProvider dependencyProvider = DependencyProvider.INSTANCE;
        AdServer currentAdServer = dependencyProvider.getDispatcherConfig().getAdServer(mPlacementId, mCurrentAdapterPriority);
        if (currentAdServer != null) {
            initializeMNGStack(currentAdServer);
            this.currentAdServer = currentAdServer;
            SolteBexAdapter adapter = new SolteBexAdapter(mContext);
            try {
                // If createAdapter throws, this assignment never happens and the plain
                // SolteBexAdapter built just above is returned, so whether the loop moves on
                // depends on that adapter's create method. If the factory returns null, the null
                // is returned and the waterfall ends.
                adapter = DependencyProvider.getMediationAdapterFactory().createAdapter(currentAdServer, mContext, mTimeoutHandler, mTimeOut);

                if (adapter != null) {
                    adapter.setSchain(dependencyProvider.getDispatcherConfig().getSchain());
                }
            } catch (Exception e) {
                stackEnd(new AdapterNotFoundError(currentAdServer.getAdapter()));
                MNGDebugLog.d(TAG, "Adapter not found " + e.getMessage());
            }
            return adapter;
        } else {
            MNGDebugLog.d(TAG, "AdServer not found for placement: " + mPlacementId + "and priority: " + mCurrentAdapterPriority);

            MNGDebugLog.d(TAG, "Current Adapter is empty");
            mCurrentAdapterPriority = 0;
            return null;
        }
    }

    /**
     * Releases the banner or infeed container only before another banner or infeed request. Before
     * a native request the previous adapter is not released here, only replaced by the caller.
     */
    private void releaseCurrentAdapter(SolteBexType solteBexType) {

        boolean displayRequest = SolteBexType.SolteBexTypeBanner.equals(solteBexType) ||
                SolteBexType.SolteBexTypeInfeed.equals(solteBexType);

        if (displayRequest && mMNGContainerView != null) {
            mMNGContainerView.release();
            mMNGContainerView = null;
        }
        if (!SolteBexType.SolteBexTypeNative.equals(solteBexType) && mCurrentAdapter != null) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
    }

    /**
     * Unconditional variant used by releaseCallbacks when the factory is torn down.
     */
    private void releaseCurrentAdapter() {
        if (mMNGContainerView != null) {
            mMNGContainerView.release();
            mMNGContainerView = null;
        }
        if (mCurrentAdapter != null) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }

    }

    /**
     * Starts a debug stack entry named after the server with the current priority as text,
     * attaches it to the report and appends the server name to the details.
     */
    private void initializeMNGStack(AdServer adServer) {
        if (mIsModeDebug && adServer != null){
            mMNGStack = WaterfallEntry.create(adServer.getName(), "" + mCurrentAdapterPriority);
            if (mMNGEvent != null) {
                mMNGEvent.addStackEntry(mMNGStack);
            }
            mRequestDetails += adServer.getName() + " - " ;
        }
    }

    /**
     * Records the requested frame size on the debug report; it does nothing outside debug mode or
     * without a report.
     */
    private void addEventExtra(int width, int height) {
        if (mIsModeDebug && mMNGEvent != null) {
            mMNGEvent.setFrame(width, height);
        }
    }

    /**
     * Records the auto-display choice on the debug report.
     */
    private void addEventExtra(boolean isAutoDisplay) {
        if (mIsModeDebug && mMNGEvent != null) {
            mMNGEvent.setAutoDisplay(isAutoDisplay);
        }
    }

    /**
     * Sends the debug report through com.soltebex.util.AnalyticsTracker, which is a different
     * class from the imported analytics tracker used for pending-request tracking.
     */
    private void eventEnd(String status) {
        if (mIsModeDebug && mMNGEvent != null) {
            mMNGEvent.setStatus(status);
            com.soltebex.util.AnalyticsTracker.getInstance().sendReport(mMNGEvent, mContext);
        }
    }

    //Analytics

    private void loadEndWithException(Exception error) {
        // Does nothing for a null error; otherwise it completes the pending analytics request as a
        // failure.
        if (error != null) {
            catchAnalytics(error);
        }
    }
    /**
     * Completes the pending request for the last server selected, using that server's own
     * priority. A timeout is recorded with result 3 and any other failure with result 2.
     */
    private void catchAnalytics(Exception error) {

        if (currentAdServer != null) {
            if (error instanceof TimeoutException) {
                AnalyticsTracker.getInstance().completePendingRequest(mContext, mPlacementId, currentAdServer.getName(),currentAdServer.getPriority(), 3);
            } else {
                AnalyticsTracker.getInstance().completePendingRequest(mContext, mPlacementId, currentAdServer.getName(),currentAdServer.getPriority(), 2);
            }
        }

    }

    /**
     * Cancels an in-flight request on release. It clears mBusy, lowers the running count and, in
     * debug mode, records a synthetic exception. That exception is a plain Exception, so stackEnd
     * gives code 2 and "noAd". It also clears the showing-interstitial flag so the following
     * releaseCallbacks can free the adapter; that flag is cleared only when the factory was busy.
     */
    private void releaseMemoryWhenBusy() {
        if (isBusy()) {
            mBusy = false;
            sNumberOfRunningFactory -= 1;
            if (mIsModeDebug) {
                Exception e = new Exception("This operation has been canceled");
                loadEndWithException(e);
                stackEnd(e);
                com.soltebex.util.AnalyticsTracker.getInstance().sendReport(mMNGEvent, mContext);
            }
            if (mCurrentFactoryIsShowingInterstitial) {
                mCurrentFactoryIsShowingInterstitial = false;
            }
        }

    }

    /**
     * Skipped while an interstitial is showing, so the adapter displaying it and queued posts such
     * as interstitialDisappear survive release.
     */
    private void releaseCallbacks() {
        if (!mCurrentFactoryIsShowingInterstitial) {
            releaseCurrentAdapter();
            mHandler.removeCallbacksAndMessages(null);

        }
    }

    /**
     * Also nulls the handler, so any later initTimeoutGlobal on this factory posts nothing.
     */
    private void cancelTimeoutGlobal() {
        if (mTimeoutGlobalHandler != null) {
            mTimeoutGlobalHandler.removeCallbacks(mTimeoutGlobalRunnable);
            mTimeoutGlobalHandler.removeCallbacksAndMessages(null);
            mTimeoutGlobalHandler = null;
            mTimeoutGlobalRunnable = null;
        }
    }

    /**
     * Schedules the type's failure path after mTimeOutGlobal milliseconds, 3000 unless changed by
     * setTimeOutGlobal.
     */
    private void initTimeoutGlobal(SolteBexType solteBexType) {
        mTimeoutGlobalRunnable = () -> initTimeOutTaskFailType(solteBexType);
        if (mTimeoutGlobalHandler != null) {
            mTimeoutGlobalHandler.postDelayed(mTimeoutGlobalRunnable, mTimeOutGlobal);
        }
    }

    /**
     * Every type except the interstitial fails with AdError("Time Out"). The interstitial goes
     * through onDidFailInterstitial, which reports NotShownInterstitialError instead.
     */
    private void initTimeOutTaskFailType(SolteBexType solteBexType) {
        switch (solteBexType) {
            case SolteBexTypeBanner:
                onBannerError(new AdError("Time Out"));
                break;
            case SolteBexTypeInterstitial:
                onDidFailInterstitial();
                break;
            case SolteBexTypeVideo:
                onRewardedVideoError(new AdError("Time Out"));
                break;
            case SolteBexTypeNative:
                onNativeError(new AdError("Time Out"));
                break;
            case SolteBexTypeInfeed:
                onInfeedError(new AdError("Time Out"));
                break;
            case SolteBexTypeThumbnail:
                onThumbnailError(new AdError("Time Out"));
                break;
            default:
                break;
        }
    }

    /**
     * Both helpers do nothing when the factory was built without a placement timeout controller.
     */
    private void startPlacementTimeout() {
        if (placementTimeoutController != null) {
            placementTimeoutController.start();
        }
    }

    private void stopPlacementTimeout() {
        if (placementTimeoutController != null) {
            placementTimeoutController.stop();
        }
    }

    /**
     * Lets the controller notify the adapter currently loading an interstitial.
     */
    private void setPlacementTimeoutListener(SolteBexAdapter adapter) {
        if (placementTimeoutController != null) {
            placementTimeoutController.setListener(adapter);
        }
    }

    //Public Bluestack THUMBNAIL API

    public void loadThumbnail() {
        // Size 0 by 0 means no frame is recorded on the debug report, since createThumbnail only
        // records non-zero sizes; the remaining overloads fill the same defaults for whichever
        // values they omit.
        createThumbnail(null, 0, 0, 2, 0, 0);
    }

    public void loadThumbnail(MNGPreference preference) {
        createThumbnail(preference, 0, 0, 2, 0, 0);
    }

    public void loadThumbnail(int maxWidth, int maxHeight) {
        createThumbnail(null, maxWidth, maxHeight, 2, 0, 0);
    }

    public void loadThumbnail(MNGPreference preference, int maxWidth, int maxHeight) {
        createThumbnail(preference, maxWidth, maxHeight, 2, 0, 0);
    }

    public void loadThumbnail(MNGPreference preference, int maxWidth, int maxHeight, int gravity, int leftOrRight, int topOrBottom) {
        createThumbnail(preference, maxWidth, maxHeight, gravity, leftOrRight, topOrBottom);
    }

    public void loadThumbnail(int maxWidth, int maxHeight, int gravity, int leftOrRight, int topOrBottom) {
        createThumbnail(null, maxWidth, maxHeight, gravity, leftOrRight, topOrBottom);
    }

    public void loadThumbnail(MNGPreference preference, int gravity, int leftOrRight, int topOrBottom) {
        createThumbnail(preference, 0, 0, gravity, leftOrRight, topOrBottom);
    }

    public void loadThumbnail(int gravity, int leftOrRight, int topOrBottom) {
        createThumbnail(null, 0, 0, gravity, leftOrRight, topOrBottom);
    }

    @Override
    public boolean createThumbnail(MNGPreference preference, int maxWidth, int maxHeight, int gravity, int leftRight, int topBottom) {
        try {
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
            mLeftRight = leftRight;
            mTopBottom = topBottom;
            mGravity = gravity;
            // With a null placement id, equals is false and no LastIdError is thrown, so
            // initializeRequest later rejects the call with WrongPlacementIdError.
            if (mLastPlacementIdThumbnail.equals(mPlacementId) && mReqThumbnail) {
                throw new LastIdError();
            } else {
                mLastPlacementIdThumbnail = mPlacementId;
            }
            mReqThumbnail = true;
            selectAdServers();
            mPreference = SolteBexHelper.mergePreference(preference, mKeyWords, mSharedPreferences, mContext);
            initializeRequest("createThumbnail", mPreference);
            // The size is recorded only when both dimensions are non-zero; for example 300 by 0 is
            // skipped.
            if (maxWidth != 0 && maxHeight != 0) {
                addEventExtra(maxWidth, maxHeight);
            }
            boolean isCreated = reCreateThumbnail();
            if (isCreated) {
                sNumberOfRunningFactory += 1;
            } else {
                eventEnd("-1");
            }
            // mBusy follows the outcome, so a failed start leaves the factory free for another
            // request.
            mBusy = isCreated;
            if (!isCreated) {
                throw new NoAdError();
            }
        } catch (AdError error) {
            onThumbnailError(error);
            return false;
        }
        return true;
    }

    @Override
    public void thumbnailDidLoad() {
        mReqThumbnail = false;
        mHandler.post(() -> {
            onDidLoad();
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidLoad();
            }
        });
    }

    @Override
    public void thumbnailDidFail(final Exception exception) {
        mReqThumbnail = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(exception);
                if (!reCreateThumbnail()) {
                    onDidFail();
                    if (mThumbnailListener != null) {
                        loadEndWithException(exception);
                        if (exception instanceof TimeoutException) {
                            mThumbnailListener.thumbnailDidFail(new TimeOutError());
                        } else {
                            mThumbnailListener.thumbnailDidFail(new NoAdError());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void thumbnailDidClosed() {
        mHandler.post(() -> {
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidClosed();
            }
        });
    }

    @Override
    public void thumbnailDidDisplayed() {
        mHandler.post(() -> {
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidDisplayed();
            }
        });
    }

    @Override
    public void thumbnailDidClicked() {
    }


    /*
     * End Bluestack THUMBNAIL API
     * **********************************************************************************************************************************
     */

    //Public DisplayAdvertiser Banner API

    public void loadBanner() {
        // A null frame is resolved by SolteBexHelper.resolveFrameSize inside createBanner.
        createBanner(null, null);
    }

    public void loadBanner(MNGFrame frame) {
        createBanner(frame, null);
    }

    public void loadBanner(MNGPreference preference) {
        createBanner(null, preference);
    }

    public void loadBanner(final MNGFrame frame, final MNGPreference preference) {
        createBanner(frame, preference);
    }


    /**
     * Applies to the live container if there is one and is remembered for containers built on
     * later loads.
     */
    public void toggleRefresh(boolean isEnable) {
        if (mMNGContainerView != null) {
            mMNGContainerView.setRefreshStatus(isEnable);
        }
        mIsBannerRefreshEnabled = isEnable;
    }

    @Override
    @Deprecated
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        try {
            if (mLastPlacementIdBanner.equals(mPlacementId) && mReqBanner) {
                throw new LastIdError();
            } else {
                mLastPlacementIdBanner = mPlacementId;
            }
            mReqBanner = true;
            selectAdServers();
            mPreference = SolteBexHelper.mergePreference(preference, mKeyWords, mSharedPreferences, mContext);
            mFrame = SolteBexHelper.resolveFrameSize(frame, mContext);
            initializeRequest("createBanner", mPreference);
            addEventExtra(mFrame.getWidth(), mFrame.getHeight());
            boolean isCreated = reCreateBanner(mFrame, mPreference);
            if (isCreated) {
                sNumberOfRunningFactory += 1;
            } else {
                eventEnd("-1");
            }
            mBusy = isCreated;
            if (!isCreated) {
                throw new NoAdError();
            }
        } catch (AdError error) {
            onBannerError(error);
            return false;
        }
        return true;
    }

    @Override
    public void bannerDidLoad(final View networkView, final int desiredHeightDP) {
        mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidLoad();
                if (mBannerListener != null) {
                    if (mRequestContainer) {
                        RelativeLayout.LayoutParams mLargeRelativeLayoutParams = new RelativeLayout.LayoutParams((int) MNGUtils.convertDpToPixel(mFrame.getWidth(), mContext), (int) MNGUtils.convertDpToPixel(desiredHeightDP, mContext));
                        mLargeRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mMNGContainerView = new MNGAdView2(mContext, mFrame, mPreference, mPlacementId, mRefreshRate, mCurrentAdapter, networkView,SolteBexFactory.this);
                        mMNGContainerView.setRefreshStatus(mIsBannerRefreshEnabled);
                        mMNGContainerView.setLayoutParams(mLargeRelativeLayoutParams);
                        mMNGContainerView.setGravity(Gravity.CENTER);
                        mMNGContainerView.setClickListener(SolteBexFactory.this);
                        mMNGContainerView.setRefreshListener(SolteBexFactory.this);
                        mBannerListener.bannerDidLoad(mMNGContainerView, desiredHeightDP);

                    } else {
                        mBannerListener.bannerDidLoad(networkView, desiredHeightDP);
                    }
                }
            }
        });
    }


    @Override
    public void bannerDidFail(final Exception e) {
        mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(e);
                if (!reCreateBanner(mFrame, mPreference)) {
                    onDidFail();
                    if (mBannerListener != null) {
                        loadEndWithException(e);
                        AdError error;
                        if (e instanceof TimeoutException) {
                            error = new TimeOutError(e.getMessage());
                        } else {
                            error = new NoAdError(e.getMessage());
                        }
                        mBannerListener.bannerDidFail(error);
                    }
                }
            }
        });
    }


    @Override
    public void bannerResize(final MNGFrame newFrameSize) {
        mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBannerListener != null) {
                    mBannerListener.bannerResize(newFrameSize);
                }
            }
        });
    }

    /*
     * End DisplayAdvertiserBanner API
     * **********************************************************************************************************************************
     */

    //Public DisplayAdvertiser Interstitial API

    public void loadInterstitial() {
        // The overloads without an autoDisplay argument display the interstitial as soon as it
        // loads.
        createInterstitial(null, true);
    }

    public void loadInterstitial(boolean autoDisplay) {
        createInterstitial(null, autoDisplay);
    }

    public void loadInterstitial(final MNGPreference preference) {
        createInterstitial(preference, true);
    }


    public void loadInterstitial(final MNGPreference preference, boolean autoDisplay) {
        createInterstitial(preference, autoDisplay);
    }

    @Override
    @Deprecated
    public boolean createInterstitial(MNGPreference preference, boolean autoDisplay) {
        mFailInter = false;
        try {
            if (mLastPlacementIdInter.equals(mPlacementId) && mReqInter) {
                throw new LastIdError();
            } else {
                mLastPlacementIdInter = mPlacementId;
            }
            mReqInter = true;
            selectAdServers();
            mPreference = SolteBexHelper.mergePreference(preference, mKeyWords, mSharedPreferences, mContext);
            initializeRequest("createInterstitial", preference);
            this.mAutoDisplay = autoDisplay;
            addEventExtra(mAutoDisplay);
            startPlacementTimeout();
            boolean isCreated = reCreateInterstitial(mPreference, mAutoDisplay);
            mBusy = isCreated;
            if (!isCreated) {
                stopPlacementTimeout();
                eventEnd("-1");
                throw new NoAdError();
            }
            if (mAutoDisplay) {
                // With auto display, the showing flag is set as the load starts, so a release
                // during loading keeps the adapter that will display the ad.
                mCurrentFactoryIsShowingInterstitial = true;
            }
            sNumberOfRunningFactory += 1;
        } catch (AdError error) {
            onInterstitialError(error);
            return false;
        }
        return true;
    }


    @Override
    public void interstitialDidLoad() {
        mReqInter = false;
        if (!mFailInter) {
            stopPlacementTimeout();
            mHandler.post(() -> {
                onDidLoad();
                if (mAutoDisplay) {
                    if (!displayInterstitial()) {
                        onDidFailInterstitial();
                    }
                } else {
                    mDidCreateInter = mPlacementId;
                }
                if (mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidLoad();
                }
            });
        }
    }

    @Override
    public void interstitialDidFail(final Exception e) {
        if (e instanceof AdExpiredError) {
            setInterGlobalFail(e);
        } else {
            mReqInter = false;
            mHandler.post(() -> {
                stackEnd(e);
                if (!reCreateInterstitial(mPreference, mAutoDisplay)) {
                    stopPlacementTimeout();
                    mFailInter = true;
                    loadEndWithException(e);
                    onDidFail();
                    if (mAutoDisplay) {
                        mCurrentFactoryIsShowingInterstitial = false;
                    }
                    if (mInterstitialListener != null) {
                        AdError error;
                        if (e instanceof TimeoutException) {
                            error = new TimeOutError(e.getMessage());
                        } else {
                            error = new NoAdError(e.getMessage());
                        }
                        setInterGlobalFail(error);
                    }
                }
            });
        }
    }

    @Override
    public void interstitialDisappear() {
        mHandler.post(() -> {
            mCurrentFactoryIsShowingInterstitial = false;
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDisappear();
            }

        });
    }

    @Override
    public void interstitialDidShown() {
        mHandler.post(() -> {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidShown();
            }
        });
    }

    @Override
    public boolean displayInterstitial() {
        if (mCurrentAdapter != null) {
            if (!mCurrentAdapter.isInterstitialConsumed()) {
                if (mCurrentAdapter.displayInterstitial()) {
                    if (!mAutoDisplay) {
                        mCurrentFactoryIsShowingInterstitial = true;
                    }
                    mCurrentAdapter.interstitialConsumed();
                } else {
                    MNGDebugLog.d(TAG, "Display Interstitial failed");
                    return false;
                }
            } else {
                MNGDebugLog.d(TAG, "Interstitial consumed");
                return false;
            }
        } else {
            MNGDebugLog.d(TAG, "You must do an interstitial request");
            return false;
        }
        return true;
    }



    @Override
    public boolean showThumbnail(Activity activity) {
        if (mCurrentAdapter != null) {
            if (!mCurrentAdapter.showThumbnail(activity)) {
                MNGDebugLog.d(TAG, "Display thumbnail failed");
                return false;
            }
        } else {
            MNGDebugLog.d(TAG, "You must do an thumbnail request");
            return false;
        }
        return true;
    }

    @Override
    public boolean hideThumbnail(Activity activity) {
        return mCurrentAdapter != null && mCurrentAdapter.hideThumbnail(activity);
    }

    @Override
    public boolean isThumbnailReady() {
        if (mCurrentAdapter != null) {
            return mCurrentAdapter.isThumbnailReady();
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (mCurrentAdapter != null) {
            if (!mCurrentAdapter.isInterstitialConsumed()) {
                return mCurrentAdapter.isInterstitialReady();
            }
            return false;
        }
        return false;
    }
    /*
     * End DisplayAdvertiserInterstitial API
     * **********************************************************************************************************************************
     */


    /*
     * Begin DisplayAdvertiserRewardedVideo API
     * **********************************************************************************************************************************
     */

    public void loadRewardedVideo(MNGPreference preference) {
        // Returns nothing; every outcome reaches the rewarded-video listener. A video already
        // registered for this context and placement is reported as loaded without a new request.
        // While the manager is disabled, which onRewardedVideoAppeared sets and
        // onRewardedVideoClosed clears, the request fails with AlreadyShownRewardedError.
        try {
            if (mLastPlacementIdVideo.equals(mPlacementId) && mReqVideo) {
                throw new LastIdError();
            } else {
                mLastPlacementIdVideo = mPlacementId;
            }
            mReqVideo = true;
            if (RewardedVideoManager.getInstance().isRegisteredFor(mContext, mPlacementId)) {
                rewardedVideolAlreadyLoaded();
                return;
            }
            if (!RewardedVideoManager.getInstance().isEnabled()) {
                throw new AlreadyShownRewardedError();
            }
            selectAdServers();
            mPreference = SolteBexHelper.mergePreference(preference, mKeyWords, mSharedPreferences, mContext);
            initializeRequest("createRewardedVideo", preference);
            startPlacementTimeout();
            boolean isCreated = reCreateRewardedVideo(mPreference);
            if (isCreated) {
                sNumberOfRunningFactory += 1;
            } else {
                stopPlacementTimeout();
                eventEnd("-1");
            }
            mBusy = isCreated;
            if (!isCreated) {
                throw new NoAdError();
            }
        } catch (AdError error) {
            onRewardedVideoError(error);
        }
    }


    @Override
    public boolean showRewardedVideo() {
        // Plays the video through whichever factory registered it, which may be another instance.
        // The registration is cleared first so the video is shown once, and this factory's
        // listener is moved onto that factory so playback callbacks reach the current caller.
        if (RewardedVideoManager.getInstance().isRegisteredFor(mContext, mPlacementId)) {
            SolteBexFactory factory = RewardedVideoManager.getInstance().getFactory();
            RewardedVideoManager.getInstance().clear();
            if (factory != null && factory.mCurrentAdapter != null) {
                factory.setRewardedVideoListener(mRewardedVideoListener);
                return factory.mCurrentAdapter.showRewardedVideo();
            }
        }
        return false;
    }


    @Override
    public void onRewardedVideoLoaded() {
        stopPlacementTimeout();
        mReqVideo = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                RewardedVideoManager.getInstance().register(mContext, SolteBexFactory.this, mPlacementId);
                onDidLoad();
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoLoaded();
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoClicked();
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        // Re-enables rewarded requests once the video closes.
        RewardedVideoManager.getInstance().setEnabled(true);
        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoClosed();
            }
        });
    }

    @Override
    public void onRewardedVideoAppeared() {
        // Blocks new rewarded requests while a video is on screen.
        RewardedVideoManager.getInstance().setEnabled(false);
        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoAppeared();
            }
        });
    }

    @Override
    public void onUserRewardEarned(MAdvertiseVideoReward reward) {
        // Forwards the earned reward to the app on the main thread.
        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onUserRewardEarned(reward);
            }
        });
    }

    @Override
    public void onRewardedVideoError(final Exception error) {
        mReqVideo = false;
        mHandler.post(() -> {
            stackEnd(error);
            if (!reCreateRewardedVideo(mPreference)) {
                stopPlacementTimeout();
                onDidFail();
                loadEndWithException(error);
                if (mRewardedVideoListener != null) {
                    AdError mFCError;
                    if (error instanceof TimeoutException) {
                        mFCError = new TimeOutError(error.getMessage());
                    } else {
                        mFCError = new NoAdError(error.getMessage());
                    }
                    mRewardedVideoListener.onRewardedVideoError(mFCError);
                }
            }
        });
    }


    @Override
    public boolean isRewardedVideoReady() {
        if (RewardedVideoManager.getInstance().isRegisteredFor(mContext, mPlacementId)) {
            SolteBexFactory tempFactory = RewardedVideoManager.getInstance().getFactory();
            if (tempFactory != null && tempFactory.mCurrentAdapter != null) {
                return tempFactory.mCurrentAdapter.isRewardedVideoReady();
            }
        }
        return false;
    }

    /*
     * End DisplayAdvertiserRewardedVideo API
     * **********************************************************************************************************************************
     */

    //Public DisplayAdvertiser Native API

    public void loadNative() {
        // The overloads differ only in preference and in whether the native ad is requested
        // without a cover.
        createNative(null, false);
    }

    public void loadNative(MNGPreference preference) {
        createNative(preference, false);
    }

    public void loadNativeWithOutCover() {
        createNative(null, true);
    }


    public void loadNativeWithOutCover(MNGPreference preference) {
        createNative(preference, true);
    }

    @Override
    @Deprecated
    public boolean createNative(MNGPreference preference, boolean isWithoutCover) {
        try {
            if (mLastPlacementIdNative.equals(mPlacementId) && mReqNative) {
                throw new LastIdError();
            } else {
                mLastPlacementIdNative = mPlacementId;
            }
            mReqNative = true;
            mWithOutCover = isWithoutCover;
            selectAdServers();
            mPreference = SolteBexHelper.mergePreference(preference, mKeyWords, mSharedPreferences, mContext);
            if (preference != null) {
                mPreference.setAdChoicePosition(preference.getAdChoicePosition());
            }
            initializeRequest("createNative", mPreference);
            boolean isCreated = reCreateNative(mPreference, mWithOutCover);
            if (isCreated) {
                sNumberOfRunningFactory += 1;
            } else {
                eventEnd("-1");
            }
            mBusy = isCreated;
            if (!isCreated) {
                throw new NoAdError();
            }
        } catch (AdError error) {
            onNativeError(error);
            return false;
        }
        return true;
    }

    /*
     * End DisplayAdvertiserNative API
     * **********************************************************************************************************************************
     */

    @Override
    public void nativeObjectDidLoad(final MNGNativeObject nativeAd) {
        // Clears the pending flag at once, then finishes the request and delivers the native
        // object on the main thread.
        mReqNative = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidLoad();
                if (mNativeListener != null) {
                    mNativeListener.nativeObjectDidLoad(nativeAd);
                }
            }
        });
    }

    @Override
    public void nativeObjectDidFail(final Exception exception) {
        mReqNative = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(exception);
                if (!reCreateNative(mPreference, mWithOutCover)) {
                    loadEndWithException(exception);
                    onDidFail();
                    if (mNativeListener != null) {
                        AdError error;
                        if (exception instanceof TimeoutException) {
                            error = new TimeOutError(exception.getMessage());
                        } else {
                            error = new NoAdError(exception.getMessage());
                        }
                        mNativeListener.nativeObjectDidFail(error);
                    }
                }
            }
        });
    }


    /*
     * **********************************************************************************************************************************
     * Begin DisplayAdvertiserNativeCollection API
     */
    public void loadNativeCollection(int numberToLoad) {
        // Each overload forwards the count, preference and cover choice to createNativeCollection.
        createNativeCollection(numberToLoad, null, false);
    }

    public void loadNativeCollectionWithOutCover(int numberToLoad) {
        createNativeCollection(numberToLoad, null, true);
    }

    public void loadNativeCollectionWithOutCover(int numberToLoad, final MNGPreference preference) {
        createNativeCollection(numberToLoad, preference, true);
    }

    public void loadNativeCollection(int numberToLoad, final MNGPreference preference) {
        createNativeCollection(numberToLoad, preference, false);
    }

    @Override
    @Deprecated
    public boolean createNativeCollection(int numberToLoad, final MNGPreference preference, boolean isWithoutCover) {
        try {
            if (!BlueStack.isInitialized() || mBusy || mPlacementId == null) {
                if (BlueStack.isInitialized()) {
                    if (mPlacementId == null) {
                        throw (new WrongPlacementIdError());
                    }
                    throw (new BusyFactoryError());
                } else {
                    throw (new SDKUninitializedError());
                }
            }
            releaseCollection();
            mCollectionAdapter = new MNGNativeCollectionLoader(mContext, numberToLoad, mPlacementId, mTimeOut / 1000, preference, isWithoutCover);
            mCollectionAdapter.setNativeCollectionListener(this);
            mCollectionAdapter.setClickListener(this);
            boolean isCreated = mCollectionAdapter.loadNextAd();
            if (isCreated) {
                sNumberOfRunningFactory += 1;
            }
            mBusy = isCreated;
            return mBusy;
        } catch (AdError error) {
            onNativeCollectionError(error);
            return false;
        }
    }

    /*
     * End DisplayAdvertiserNativeCollection API
     * **********************************************************************************************************************************
     */

    @Override
    public void nativeAdCollectionDidLoad(final ArrayList<MNGNativeObject> arrayOfAds) {
        // Finishes the request and delivers the whole list on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidLoad();
                if (mNativeCollectionListener != null) {
                    mNativeCollectionListener.nativeAdCollectionDidLoad(arrayOfAds);
                }
            }
        });
    }

    @Override
    public void nativeAdCollectionDidFail(final Exception exception) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidFail();
                if (mNativeCollectionListener != null) {
                    AdError error;

                    if (exception instanceof TimeoutException) {
                        error = new TimeOutError();
                    } else {
                        error = (AdError) exception;
                    }
                    mNativeCollectionListener.nativeAdCollectionDidFail(error);
                }
            }
        });
    }

    /*
     * Begin DisplayAdvertiserInfeed API
     * **********************************************************************************************************************************
     */
    public void loadInfeed() {
        // A null frame becomes an infeed frame 320 wide inside createInfeed.
        createInfeed(null, null);
    }

    public void loadInfeed(MAdvertiseInfeedFrame frame) {
        createInfeed(frame, null);
    }

    public void loadInfeed(MNGPreference preference) {
        createInfeed(null, preference);
    }

    public void loadInfeed(final MAdvertiseInfeedFrame frame, final MNGPreference preference) {
        createInfeed(frame, preference);
    }

    @Override
    @Deprecated
    public boolean createInfeed(MAdvertiseInfeedFrame frame, MNGPreference preference) {
        try {
            if (mLastPlacementIdInfeed.equals(mPlacementId) && mReqInfeed) {
                throw new LastIdError();
            } else {
                mLastPlacementIdInfeed = mPlacementId;
            }
            mReqInfeed = true;
            selectAdServers();
            mPreference = SolteBexHelper.mergePreference(preference, mKeyWords, mSharedPreferences, mContext);
            initializeRequest("createInfeed", preference);
            if (frame == null) {
                mFrame = new MAdvertiseInfeedFrame(320);
            } else {
                mFrame = frame;
            }
            addEventExtra(mFrame.getWidth(), mFrame.getHeight());

            if (!(mFrame instanceof MAdvertiseInfeedFrame)) {
                mFrame = new MAdvertiseInfeedFrame(mFrame.getWidth());
            }
            boolean isCreated = reCreateInfeed((MAdvertiseInfeedFrame) mFrame, mPreference);
            if (isCreated) {
                sNumberOfRunningFactory += 1;
            } else {
                eventEnd("-1");
            }
            mBusy = isCreated;
            if (!isCreated) {
                throw new NoAdError();
            }
        } catch (AdError error) {
            onInfeedError(error);
            return false;
        }
        return true;
    }

    /*
     * End DisplayAdvertiserInfeed API
     * **********************************************************************************************************************************
     */

    @Override
    public void infeedDidLoad(final View networkView, final int desiredHeightDP) {
        mReqInfeed = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onDidLoad();
                if (mInfeedListener == null) {
                    return;
                }
                if (mRequestContainer) {
                    RelativeLayout.LayoutParams mLargeRelativeLayoutParams = new RelativeLayout.LayoutParams((int) MNGUtils.convertDpToPixel(mFrame.getWidth(), mContext), (int) MNGUtils.convertDpToPixel(desiredHeightDP, mContext));
                    mLargeRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mMNGContainerView = new MNGAdView2(mContext, mFrame, mPreference, mPlacementId, mRefreshRate, mCurrentAdapter, networkView);
                    mMNGContainerView.setRefreshStatus(mIsBannerRefreshEnabled);
                    mMNGContainerView.setLayoutParams(mLargeRelativeLayoutParams);
                    mMNGContainerView.setGravity(Gravity.CENTER);
                    mMNGContainerView.setClickListener(SolteBexFactory.this);
                    mMNGContainerView.setRefreshListener(SolteBexFactory.this);
                    mInfeedListener.infeedDidLoad(mMNGContainerView, desiredHeightDP);
                } else {
                    mInfeedListener.infeedDidLoad(networkView, desiredHeightDP);
                }
            }
        });
    }


    @Override
    public void infeedDidFail(final Exception exception) {
        mReqInfeed = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(exception);
                if (!(mFrame instanceof MAdvertiseInfeedFrame)) {
                    mFrame = new MAdvertiseInfeedFrame(mFrame.getWidth());
                }
                if (!reCreateInfeed((MAdvertiseInfeedFrame) mFrame, mPreference)) {
                    loadEndWithException(exception);
                    onDidFail();
                    if (mInfeedListener != null) {
                        AdError error;
                        if (exception instanceof TimeoutException) {
                            error = new TimeOutError();
                        } else {
                            error = new NoAdError();
                        }
                        mInfeedListener.infeedDidFail(error);
                    }
                }
            }
        });
    }

    /*
     * End DisplayAdvertiserInfeed API
     * **********************************************************************************************************************************
     */

    /*
     * Begin Global API
     * **********************************************************************************************************************************
     */
    public void setTimeOutGlobal(int timeOutGlobal) {
        // Values of 1000 ms or less are ignored; for example 500 leaves the 3000 ms default in
        // place.
        if (timeOutGlobal > 1000) {
            mTimeOutGlobal = timeOutGlobal;
        }
    }


    /**
     * True while a request is in flight, which also makes new create calls fail with
     * BusyFactoryError.
     */
    public boolean isBusy() {
        return mBusy;
    }


    /**
     * Order matters: the app id is derived from the placement first, so the expiration check that
     * follows has an id to reinitialize with. The duplicate-guard fields are left as they are.
     */
    public void setPlacementId(String placementId) {
        setPlacementIdAppId(placementId);
        mPlacementId = placementId;
        setPlacementEvent();
    }


    /*
     * End Global API
     * **********************************************************************************************************************************
     */

    @Override
    public void onAdClicked() {
        // Forwards clicks from adapters and containers to the app on the main thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mClickListener != null) {
                    mClickListener.onAdClicked();
                }
            }
        });
    }


    /**
     * Package-private switch for wrapping banner and infeed views in a refreshing container.
     */
    void setRefreshable(boolean isRefreshable) {
        mRequestContainer = isRefreshable;
    }

    /**
     * Returns the host application's version name from the package manager, or an empty string
     * when the package cannot be found.
     */
    public String getVersion() {
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // Stores the view's vertical position on screen as the parallax top margin
    public void setInfeedMarginTopParalex(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Stored in a static constant, so the last call from any factory sets the value for all of
        // them.
        MNGConstants.MARGIN_TOP_PARALEX = location[1];
    }

    @Override
    public void onRefreshSucceed() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshSucceed();
                }
            }
        });
    }

    @Override
    public void onRefreshFailed(final Exception e) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshFailed(e);
                }
            }

        });

    }

    @Override
    public void releaseMemory() {
        releaseMemoryWhenBusy();
        releaseCollection();
        releaseCallbacks();
        currentAdServer = null;
        super.releaseMemory();
    }

    /**
     * Returns the placement last passed to setPlacementId, or null if none was set.
     */
    public String getPlacementId() {
        return mPlacementId;
    }

    @VisibleForTesting
    public PlacementTimeoutController getPlacementTimeoutController() {
        return placementTimeoutController;
    }

    @VisibleForTesting
    public void setSharedPreferences(MNGSharedPreferences sharedPreferences) {
        this.mSharedPreferences = sharedPreferences;
    }

    @VisibleForTesting
    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }
 }
