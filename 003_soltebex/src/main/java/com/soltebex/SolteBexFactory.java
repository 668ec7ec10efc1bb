/*
 * Picks and drives ad networks for one placement, with a fallback chain. A static configuration
 * document is read from shared preferences or downloaded in the background and parsed into a
 * per-placement table of ad servers, capping values, refresh rate and keywords. Each create call
 * checks the placement, capping and connectivity, then walks the placement's servers in priority
 * order and builds an adapter for each until one accepts the request. Adapter callbacks come back
 * through the listener interfaces, are posted to the main looper and, on failure, move on to the
 * next priority before the app's listener is told. The static state is shared by every factory in
 * the process: the placement table, capping manager, initialization and download flags, the
 * running-request count and the interstitial flag.
 */
package com.soltebex;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltebex.global.MNGConstants;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGClickListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeCollectionListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.SolteBexType;
import com.soltebex.util.MNGCappingManager;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGEvent;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPlacementServer;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGRequestAnalyticsManager;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGSharedPreferences;
import com.soltebex.util.MNGStack;
import com.soltebex.util.MNGUtils;
import com.soltebex.util.MNGWebClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the public ad entry point and as the listener for whichever adapter it currently owns,
 * so one instance relays banner, interstitial, native and click events from that adapter to the
 * app.
 */
public class SolteBexFactory extends MNGAdapter implements
        MNGBannerListener,
        MNGInterstitialListener,
        MNGNativeListener,
        MNGNativeCollectionListener,
        MNGClickListener {

    /**
     * Placement id to parsed placement settings. Shared by all factories and swapped as a whole
     * each time a dispatcher is parsed; it stays null until a parse succeeds.
     */
    private static HashMap<String, MNGPlacementServer> mPlacementsAdServers;
    /**
     * Priority (as a decimal string starting at "1") to server, for this factory's placement. It
     * is null when the placement is unknown, capped-locked or not yet loaded.
     */
    private HashMap<String, MNGServer> mAdServers;
    /**
     * Created by the first constructed factory and shared by all later ones, so capping counts
     * apply across every factory using the same placement.
     */
    private static MNGCappingManager mMNGCappingManager;

    private String mPlacementId;
    private static String mAppId;
    /**
     * Taken from the placement settings and handed to the banner container view; this class does
     * not read it otherwise.
     */
    private int mRefreshRate;
    private String mKeyWords;
    /**
     * Number of the server being tried, counted from 1. It is 0 before the first pick of a
     * request, and that value is what tells selectNextAdapter that the request is new.
     */
    private int mCurrentAdapterPriority;
    private SolteBexAdapter mCurrentAdapter;

    private MNGFrame mFrame;
    private MNGPreference mPreference;
    /**
     * Kept so that a retry after an interstitial failure uses the same auto-display choice as the
     * first attempt.
     */
    private boolean mAutoLoadInterstitial;

    /**
     * Set once the first dispatcher has been parsed, from the cache or the network. It is never
     * cleared.
     */
    private static boolean mIsInitialized = false;
    private static SolteBexSDKFactoryListener mSolteBexSDKFactoryListener;
    private boolean mBusy = false;
    /**
     * Stops a second download from starting while one is still running; both dispatcherDidLoad and
     * dispatcherDidFail clear it.
     */
    private static boolean mIsDownloading = false;
    /**
     * When true, a loaded banner is handed to the app wrapped in an MNGContainerView; when false,
     * the adapter's raw view is passed on.
     */
    private boolean mRequestContainer = true;

    private MNGSharedPreferences mSharedPreferences;
    private Handler mHandler;
    private Handler mTimeoutHandler;
    /**
     * Process-wide count of requests started and not yet finished, failed or released. It is
     * incremented in the create methods and decremented by onDidLoad, onDidFail, releaseMemory or
     * a native collection whose first child cannot start.
     */
    private static int mNumberOfRunningFactory = 0;

    private MNGEvent mMNGEvent;
    private MNGStack mMNGStack;
    private boolean mIsModeDebug = false;
    /**
     * Copied from the dispatcher's "debug" field. Each factory picks it up in selectAdServers, and
     * only then are events and stacks recorded.
     */
    private static boolean mDebugActivated = false;
    /**
     * Code string stored when server selection fails. selectNextAdapter reports it through
     * eventEnd and then clears it.
     */
    private String mMNGEventError = "";

    /**
     * Child factories for a native collection, one per requested ad, loaded one after another.
     */
    private ArrayList<SolteBexFactory> mAdsFactoryCollection;
    private ArrayList<MNGNativeObject> mNativeCollection;
    /**
     * Index of the child factory currently loading. It also counts the children that have already
     * finished, whether they loaded or failed.
     */
    private int mCollectionIndex;

    private MNGContainerView mMNGContainerView;

    /**
     * Context whose main looper is used to deliver the static initialization callback; it is set
     * only by initialize.
     */
    private static Context mCallBackContext;
    /**
     * Process-wide guard: while true, no factory may start a new interstitial request. It is
     * cleared on failure, on dismissal or when the owning factory is released while busy.
     */
    private static boolean mIsInterstitialShowen;
    /**
     * Marks this instance as the owner of the global interstitial flag, so releaseMemory clears
     * that flag only for the factory that set it.
     */
    private boolean mCurrentFactoryIsShowingInterstitial = false;

    private static final String TAG = SolteBexFactory.class.getSimpleName();

    /**
     * Sets up per-instance helpers. Both handlers are bound to the main looper, so every callback
     * posted through them runs on the UI thread, whatever thread the adapter calls from.
     */
    public SolteBexFactory(Context context) {
        super(context);

        if (null == mAppId)
            Log.e(TAG, "You must call SolteBexFactory.initialize(YOUR_APP_ID)");

        mCollectionIndex = 0;
        mSharedPreferences = new MNGSharedPreferences(mContext);
        // Carries every listener relay; releaseMemory removes its pending posts when the adapter
        // is released.
        mHandler = new Handler(mContext.getMainLooper());
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        // Milliseconds; the default of 1000 is also the floor that setTimeOut keeps.
        mTimeOut = 1000;
        mCurrentAdapterPriority = 0;

        // Created lazily so the capping state outlives any single factory.
        if (null == mMNGCappingManager)
            mMNGCappingManager = new MNGCappingManager();

    }

    /**
     * Must run before any factory can request ads. A cached dispatcher makes the SDK usable at
     * once; a download is then started if no placement table exists yet or the cached expiry date
     * is missing, unreadable or already past.
     */
    public static void initialize(Context context, String appId) {
        mAppId = appId;
        mCallBackContext = context;
        final MNGSharedPreferences sharedPreferences = new MNGSharedPreferences(context);

        String dispatcher = sharedPreferences.getDispatcher();

        // A cached dispatcher is parsed right away, and the app is told about initialization
        // before any refresh finishes.
        if (null != dispatcher) {
            prepareAdNetworks(sharedPreferences, dispatcher);
            mIsInitialized = true;
            onSolteBexSDKFactoryDidInitialized();
        }

        Date _dispatcherDate = MNGUtils.getDate(sharedPreferences.getExpiresDate());
        Date _currentDate = MNGUtils.getCurrentDate();

        // Refreshes when nothing is parsed or the expiry cannot be compared. For example, a stored
        // expiry one hour ago with the current time now makes after() true, so the download runs.
        if (null == mPlacementsAdServers || null == _dispatcherDate || null == _currentDate ||
                (null != _currentDate && null != _dispatcherDate && _currentDate.after(_dispatcherDate))) {
            resetParameter(context, sharedPreferences);
        }
    }

    /**
     * Downloads the dispatcher for mAppId on a new thread, sending the stored expiry and the
     * advertising id as headers. It does nothing while offline or while another download is in
     * progress.
     */
    private static void resetParameter(final Context context,
                                       final MNGSharedPreferences sharedPreferences) {
        MNGDebugLog.d(TAG, "Reset parameter");
        // The download flag is checked and set on the calling thread, so two calls in a row start
        // only one thread.
        if (!mIsDownloading && MNGUtils.isOnline(context)) {
            mIsDownloading = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        HashMap<String, String> header = new HashMap<>();
                        header.put("Expires", sharedPreferences.getExpiresDate());
                        header.put("android-id", MNGUtils.getAdvertisingId(context));

                        MNGWebClient.ResponseObject responseObject = MNGWebClient.executeHttpGet(
                                MNGConstants.WebService.initUrl(mAppId), header);

                        // An empty or null body is treated as a bad app id, and the stored
                        // dispatcher is left untouched.
                        if (null == responseObject.getResponseBody() || responseObject.getResponseBody().equals("")) {
                            MNGDebugLog.e(TAG, "Wrong appId");
                            dispatcherDidFail();
                        } else {
                            // Only a 200 response replaces the cache. Any other code, and any
                            // exception below, ends in dispatcherDidFail, which just clears the
                            // download flag.
                            if (responseObject.getResponseCode() == 200) {
                                String dispatcher = responseObject.getResponseBody();
                                // Save
                                sharedPreferences.setDispatcher(responseObject.getResponseBody());
                                sharedPreferences.setExpiresDate(responseObject.getExpires());
                                // The app id is stored only after a successful download, together
                                // with the dispatcher that belongs to it.
                                if (null != mAppId)
                                    sharedPreferences.setAppId(mAppId);

                                // Prepare AdServers if available
                                prepareAdNetworks(sharedPreferences, dispatcher);
                                dispatcherDidLoad();
                            } else {
                                dispatcherDidFail();
                            }
                        }

                    } catch (IOException e) {
                        dispatcherDidFail();
                    } catch (Exception e) {
                        dispatcherDidFail();
                    }

                }
            }).start();
        }
    }

    @Override
    public boolean createBanner() {
        return createBanner(null, null);
    }

    @Override
    public boolean createBanner(MNGFrame frame) {
        return createBanner(frame, null);
    }

    @Override
    public boolean createBanner(MNGPreference preference) {
        return createBanner(null, preference);
    }

    /**
     * All banner overloads end here. It returns false when the SDK is not ready, this factory is
     * busy, no placement is set, the device is offline, or no server can take the request; on true
     * the factory stays busy until a load, a final failure or a release.
     */
    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preference) {
        if (!initializeRequest("createBanner", preference))
            return false;

        MNGDebugLog.d(TAG, "createBanner");

        mPreference = adjustPreference(preference);

        // A missing frame falls back to 320 by 50, the units that bannerDidLoad later converts
        // from dp to pixels.
        if (null == frame) {
            MNGDebugLog.d(TAG, "frame is not set using default size");
            mFrame = new MNGFrame(320, 50);
        } else {
            MNGDebugLog.d(TAG, "frame size w : " + frame.getWidth() + " h :" + frame.getHeight());
            mFrame = frame;
        }

        // The running count and the request log are touched only when an adapter accepted, which
        // matches the decrement in onDidLoad or onDidFail that is guarded by mBusy.
        boolean isAdNewtorkAvailbale = reCreateBanner(mFrame, mPreference);
        if (isAdNewtorkAvailbale) {
            mNumberOfRunningFactory++;
            MNGRequestAnalyticsManager.getInstance().printRequest(mPlacementId, mContext);
        }
        mBusy = isAdNewtorkAvailbale;
        return isAdNewtorkAvailbale;
    }

    /**
     * Tries servers in priority order until one adapter accepts synchronously. It is also reused
     * by bannerDidFail to move on from the server that failed asynchronously, because
     * mCurrentAdapterPriority keeps its position between calls.
     */
    private boolean reCreateBanner(MNGFrame frame, MNGPreference preference) {
        do {
            mCurrentAdapter = selectNextAdapter();

            if (null == mCurrentAdapter)
                return false;

            mCurrentAdapter.setRequestType(SolteBexType.SolteBexTypeBanner);
            mCurrentAdapter.setBannerListener(this);
            mCurrentAdapter.setClickListener(this);

            stackStart();
        } while (!mCurrentAdapter.createBanner(frame, preference));

        return true;
    }

    @Override
    public boolean createInterstitial() {
        return createInterstitial(null, true);
    }

    @Override
    protected boolean createInterstitial(boolean autoLoadInterstitial) {
        return createInterstitial(null, autoLoadInterstitial);
    }

    @Override
    public boolean createInterstitial(MNGPreference preference) {
        return createInterstitial(preference, true);
    }

    /**
     * Same flow as createBanner, with an extra global guard: only one interstitial may be loading
     * or showing across all factories.
     */
    @Override
    protected boolean createInterstitial(MNGPreference preference, boolean autoLoadInterstitial) {
        if (mIsInterstitialShowen) {
            MNGDebugLog.d(TAG, "Other Interstitial is runnig");
            return false;
        }

        if (!initializeRequest("createInterstitial", preference))
            return false;

        MNGDebugLog.d(TAG, "createInterstitial");
        mPreference = adjustPreference(preference);
        mAutoLoadInterstitial = autoLoadInterstitial;
        // autoLoadInterstitial is passed to the adapter and also kept, so interstitialDidLoad can
        // call displayInterstitial right away.
        boolean isAdNewtorkAvailbale = reCreateInterstitial(mPreference, autoLoadInterstitial);

        if (isAdNewtorkAvailbale) {
            // Both flags are set only on success, so a request that was rejected does not block
            // other factories.
            mIsInterstitialShowen = true;
            mCurrentFactoryIsShowingInterstitial = true;
            mNumberOfRunningFactory++;
            MNGRequestAnalyticsManager.getInstance().printRequest(mPlacementId, mContext);
        }

        mBusy = isAdNewtorkAvailbale;
        return isAdNewtorkAvailbale;
    }

    private boolean reCreateInterstitial(MNGPreference preference,
                                         boolean autoLoadInterstitial) {
        do {
            mCurrentAdapter = selectNextAdapter();

            if (null == mCurrentAdapter)
                return false;

            mCurrentAdapter.setRequestType(SolteBexType.SolteBexTypeInterstitial);
            mCurrentAdapter.setInterstitialListener(this);
            mCurrentAdapter.setClickListener(this);

            stackStart();
        } while (!mCurrentAdapter.createInterstitial(preference, autoLoadInterstitial));

        return true;

    }

    @Override
    public boolean createNative() {
        return createNative(null);
    }

    /**
     * Same flow as createBanner, without a frame; the result arrives through nativeObjectDidLoad
     * or nativeObjectDidFail.
     */
    @Override
    public boolean createNative(MNGPreference preference) {
        if (!initializeRequest("createNative", preference))
            return false;

        MNGDebugLog.d(TAG, "createNative");

        mPreference = adjustPreference(preference);
        boolean isAdNewtorkAvailbale = reCreateNative(mPreference);
        if (isAdNewtorkAvailbale) {
            mNumberOfRunningFactory++;
            MNGRequestAnalyticsManager.getInstance().printRequest(mPlacementId, mContext);
        }

        mBusy = isAdNewtorkAvailbale;
        return isAdNewtorkAvailbale;
    }

    /**
     * Native version of the priority walk; nativeObjectDidFail also calls it to try the next
     * server.
     */
    private boolean reCreateNative(MNGPreference preference) {
        do {
            mCurrentAdapter = selectNextAdapter();

            if (null == mCurrentAdapter)
                return false;

            mCurrentAdapter.setRequestType(SolteBexType.SolteBexTypeNative);
            mCurrentAdapter.setNativeListener(this);
            mCurrentAdapter.setClickListener(this);

            stackStart();
        } while (!mCurrentAdapter.createNative(preference));

        return true;
    }

    @Override
    public boolean createNativeCollection(int adNumber) {
        return createNativeCollection(adNumber, null);
    }

    /**
     * Loads requestedAdNumber natives by running that many child factories one at a time, each
     * doing its own priority walk, and gathers the successes into one list. The collection's
     * result is sent through this factory's collection listener.
     */
    @Override
    public boolean createNativeCollection(final int requestedAdNumber, final MNGPreference preference) {
        // Uses only the same readiness checks as initializeRequest. Capping, online state and
        // server selection are left to each child's createNative.
        if (null != mPlacementsAdServers && !mBusy && null != mPlacementId) {
            mNumberOfRunningFactory++;
            mBusy = true;
            mCollectionIndex = 0;

            // Children of an earlier collection are released before the lists are replaced, so
            // their pending callbacks are cancelled.
            if (null != mAdsFactoryCollection) {
                for (SolteBexFactory solteBexFactory : mAdsFactoryCollection)
                    solteBexFactory.releaseMemory();
            }

            mAdsFactoryCollection = new ArrayList<SolteBexFactory>();
            mNativeCollection = new ArrayList<MNGNativeObject>();

            // Children are built up front but started lazily. Each one's listener starts the next,
            // so a child loads only after the one before it has finished.
            for (int i = 0; i < requestedAdNumber; i++) {
                SolteBexFactory _adsFactory = new SolteBexFactory(mContext);
                _adsFactory.setPlacementId(mPlacementId);
                // Converts milliseconds back to seconds because setTimeOut multiplies by 1000. For
                // example, 5000 ms becomes 5, and the child ends up with 5000 again.
                _adsFactory.setTimeOut(mTimeOut / 1000);

                _adsFactory.setClickListener(this);
                // In this anonymous listener, a bare nativeObjectDidFail call reaches the
                // listener's own method, while nativeAdCollectionDidLoad and
                // nativeAdCollectionDidFail reach the outer factory.
                _adsFactory.setNativeListener(new MNGNativeListener() {
                    public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
                        // Counts finished children before deciding. With 3 requested, a load takes
                        // the index from 0 to 1, and 1 < 3 starts child 1; after the third result
                        // the index is 3 and the list is delivered.
                        mCollectionIndex++;
                        mNativeCollection.add(nativeObject);

                        if (mCollectionIndex < requestedAdNumber) {
                            // If the next child cannot even start, it is counted as failed, which
                            // moves to the child after it. This repeats until one starts or all
                            // are counted.
                            if (!createNativeObject(requestedAdNumber, preference))
                                nativeObjectDidFail(new Exception("No ads found"));
                        } else {
                            // Partial success still counts as a load. For example, if 3 are
                            // requested and only 2 load, the collection of 2 is delivered; failure
                            // is reported only when none loaded.
                            if (mNativeCollection.size() != 0)
                                nativeAdCollectionDidLoad(mNativeCollection);
                            else
                                nativeAdCollectionDidFail(new Exception("No ads found"));

                        }
                    }

                    // Same stepping as the load path, except that nothing is added to the list.
                    public void nativeObjectDidFail(Exception adsException) {
                        mCollectionIndex++;

                        if (mCollectionIndex < requestedAdNumber) {
                            if (!createNativeObject(requestedAdNumber, preference))
                                nativeObjectDidFail(new Exception("No ads found"));
                        } else {
                            if (mNativeCollection.size() != 0)
                                nativeAdCollectionDidLoad(mNativeCollection);
                            else
                                nativeAdCollectionDidFail(new Exception("No ads found"));
                        }
                    }
                });

                mAdsFactoryCollection.add(_adsFactory);
            }

            // The outcome of this call reflects only whether the first child could start; later
            // children report through the listener.
            return createNativeObject(requestedAdNumber, preference);
        }

        return false;
    }

    /**
     * Starts the child at mCollectionIndex. When the very first child cannot start, the counter
     * and busy flag set by createNativeCollection are rolled back, because no listener callback
     * will ever do it.
     */
    private boolean createNativeObject(int requestedAdNumber, MNGPreference preference) {
        SolteBexFactory _adsFactory = mAdsFactoryCollection.get(mCollectionIndex);
        boolean _availableAd = _adsFactory.createNative(preference);
        if (!_availableAd && 0 == mCollectionIndex) {
            mNumberOfRunningFactory--;
            mBusy = false;
        }
        return _availableAd;
    }

    /**
     * Parses the dispatcher JSON into a fresh placement table and installs it only at the end. Any
     * JSONException, such as a placement missing id, refresh-rate, capping, capping-shift or
     * keywords, leaves the previous table in place.
     */
    private static void prepareAdNetworks(MNGSharedPreferences sharedPreferences, String dispatcher) {
        try {
            HashMap<String, MNGPlacementServer> placementServer = new HashMap<String, MNGPlacementServer>();
            HashMap<String, MNGServer> adServers = null;
            JSONObject jsonDispatcher = new JSONObject(dispatcher);
            // Reads "placements" with getString and parses that, so the field may hold either an
            // array or a string containing one.
            JSONArray jsonPlacements = new JSONArray(jsonDispatcher.getString("placements"));

            // The app name is written only once; later dispatchers do not overwrite it.
            if (null == sharedPreferences.getAppName())
                sharedPreferences.setAppName(jsonDispatcher.getString("name"));

            // Debug is off only for the exact string "0"; any other value turns it on, and an
            // absent field leaves the previous setting.
            if (jsonDispatcher.has("debug"))
                if (jsonDispatcher.getString("debug").equals("0"))
                    mDebugActivated = false;
                else
                    mDebugActivated = true;

            // Each placement gets its own server map, so a placement without "adservers" ends up
            // with an empty map and every request for it finds no server.
            for (int i = 0; i < jsonPlacements.length(); i++) {
                JSONObject placement = jsonPlacements.getJSONObject(i);

                String placementId;
                int capping = -1;
                int cappingShift = -1;
                int refreshRate = -1;
                String keyWords;


                adServers = new HashMap<String, MNGServer>();
                placementId = placement.getString("id");
                refreshRate = placement.getInt("refresh-rate");
                capping = placement.getInt("capping");
                cappingShift = placement.getInt("capping-shift");
                keyWords = placement.getString("keywords");

                if (placement.has("adservers")) {
                    JSONObject jsonAdservers = placement.getJSONObject("adservers");

                    for (int j = 0; j < jsonAdservers.length(); j++) {
                        // Server entries are keyed by server name; the name, adapter id and params
                        // are kept, and every param value is read as a string.
                        String serverName = (String) jsonAdservers.names().get(j);
                        JSONObject jsonAdserver = jsonAdservers.getJSONObject(serverName);
                        int serverPriority = jsonAdserver.getInt("priority");
                        String adapterName = jsonAdserver.getString("adapter");
                        JSONObject jsonParams = jsonAdserver.getJSONObject("params");
                        HashMap<String, String> mapParams = new HashMap<String, String>();

                        for (int k = 0; k < jsonParams.length(); k++) {
                            mapParams.put(
                                    jsonParams.names().getString(k),
                                    jsonParams.getString(jsonParams.names().getString(k)));
                        }

                        MNGServer mngServer = new MNGServer(mapParams, serverName, adapterName);

                        // Keyed by priority as a string, to match the lookup in selectNextAdapter.
                        // Two servers with the same priority leave only the one put last.
                        adServers.put("" + serverPriority, mngServer);
                    }
                }

                placementServer.put(
                        placementId,
                        new MNGPlacementServer(capping, cappingShift, refreshRate, keyWords, adServers));
            }

            mPlacementsAdServers = placementServer;

        } catch (JSONException e) {
            MNGDebugLog.e(TAG, "JSONException :" + e.toString());
        }
    }

    /**
     * Loads this factory's placement settings into mAdServers and applies capping. mAdServers ends
     * up null, with an error code kept in mMNGEventError, for an unknown placement or a locked
     * one.
     */
    public void selectAdServers() {

        if (null == mPlacementsAdServers) {
            mAdServers = null;
            return;
        }

        final MNGPlacementServer placementServer = mPlacementsAdServers.get(mPlacementId);

        if (null == placementServer) {
            mMNGEventError = "2";
            MNGDebugLog.e(TAG, "Wrong placement Id");
            mAdServers = null;
            return;
        }

        // Debug mode is fixed per request here, so a later dispatcher change affects only later
        // requests.
        mIsModeDebug = mDebugActivated;

        int capping = placementServer.getCapping();
        int cappingShift = placementServer.getCappingShift();
        int refreshRate = placementServer.getRefreshRate();
        String keyWords = placementServer.getKyeWords();

        // Capping from the dispatcher is reduced by one before it is stored as the maximum that
        // selectNextAdapter and onDidLoad work with.
        mMNGCappingManager.setMaxCapping(mPlacementId, capping - 1, cappingShift);
        mRefreshRate = refreshRate;
        mKeyWords = keyWords;
        // Asks the capping manager whether the placement is locked for this factory, and locks it
        // before taking the servers.
        if (!mMNGCappingManager.isLock(mPlacementId, this)) {
            mMNGCappingManager.Lock(mPlacementId, this);
            mAdServers = placementServer.getAdServers();
        } else {
            mMNGEventError = "4";
            MNGDebugLog.e(TAG, "Placement Id is locked");
            mAdServers = null;
        }
    }

    // Banner Listener
    public void bannerDidLoad(final View adView, final int preferredHeight) {
        // Adapters may call back from any thread; posting keeps the view work and app callbacks on
        // the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                MNGDebugLog.d(TAG, "banner did load");

                onDidLoad();

                if (null != mBannerListener) {
                    // The container gets the refresh rate, the current adapter and this factory,
                    // and replaces the raw view in the app callback.
                    if (mRequestContainer) {

                        // Frame width and the adapter's preferred height are dp values. For
                        // example, 320 by 50 on a density-2 screen becomes 640 by 100 pixels.
                        RelativeLayout.LayoutParams _mngContainerViewLayoutParams = new RelativeLayout.LayoutParams(
                                (int) MNGUtils.convertDpToPixel(mFrame.getWidth(), mContext),
                                (int) MNGUtils.convertDpToPixel(preferredHeight, mContext)
                        );

                        mMNGContainerView = new MNGContainerView(
                                mContext,
                                mFrame,
                                mPreference,
                                mPlacementId,
                                mRefreshRate,
                                mCurrentAdapter,
                                SolteBexFactory.this
                        );

                        _mngContainerViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mMNGContainerView.setLayoutParams(_mngContainerViewLayoutParams);
                        mMNGContainerView.setGravity(Gravity.CENTER);
                        mMNGContainerView.addView(adView);
                        mMNGContainerView.setClickListener(SolteBexFactory.this);
                        mBannerListener.bannerDidLoad(mMNGContainerView, preferredHeight);
                    } else {
                        mBannerListener.bannerDidLoad(adView, preferredHeight);
                    }
                }
            }
        });
    }

    public void bannerDidFail(final Exception adsException) {
        mHandler.post(new Runnable() {
            public void run() {
                stackEnd(adsException);
                // The failed server's stack entry is closed first, then the walk goes on from the
                // next priority. The app is told about a failure only when no server is left.
                boolean _isAdNewtorkAvailbale = reCreateBanner(mFrame, mPreference);

                if (!_isAdNewtorkAvailbale) {
                    MNGDebugLog.d(TAG, "banner did fail");

                    onDidFail();

                    if (null != mBannerListener)
                        mBannerListener.bannerDidFail(adsException);

                }
            }
        });
    }

    /**
     * Size changes are relayed to the app as they are, with no change to the container.
     */
    public void bannerResize(final MNGFrame frame) {
        mHandler.post(new Runnable() {
            public void run() {
                MNGDebugLog.d(TAG, "banner did resize");

                if (null != mBannerListener)
                    mBannerListener.bannerResize(frame);
            }
        });
    }

    // Interstitial Listener
    public void interstitialDidLoad() {
        // onDidLoad runs before display and before the app callback, so the busy flag and the
        // counters are settled before the app reacts.
        mHandler.post(new Runnable() {
            public void run() {
                MNGDebugLog.d(TAG, "interstitial did load");

                onDidLoad();

                // Auto-display uses the adapter that loaded, which is still mCurrentAdapter at
                // this point.
                if (mAutoLoadInterstitial)
                    displayInterstitial();

                if (null != mInterstitialListener)
                    mInterstitialListener.interstitialDidLoad();
            }
        });
    }

    public void interstitialDidFail(final Exception adsException) {
        mHandler.post(new Runnable() {
            public void run() {
                stackEnd(adsException);
                // Retries with the auto-display choice stored when the request began.
                boolean _isAdNewtorkAvailbale = reCreateInterstitial(mPreference, mAutoLoadInterstitial);

                if (!_isAdNewtorkAvailbale) {
                    MNGDebugLog.d(TAG, "interstitial did fail");

                    onDidFail();

                    // The global interstitial lock is freed only after every server has failed,
                    // since a retry still counts as a running interstitial.
                    mCurrentFactoryIsShowingInterstitial = false;
                    mIsInterstitialShowen = false;

                    if (null != mInterstitialListener)
                        mInterstitialListener.interstitialDidFail(adsException);
                }
            }
        });
    }

    // Native Listener
    public void nativeObjectDidLoad(final MNGNativeObject nativeObject) {
        // Relays a single native load to the app; collection children reach the listener set in
        // createNativeCollection.
        mHandler.post(new Runnable() {
            public void run() {
                MNGDebugLog.d(TAG, "native did load");

                onDidLoad();

                if (null != mNativeListener)
                    mNativeListener.nativeObjectDidLoad(nativeObject);
            }
        });
    }

    /**
     * Closes the failed server's stack entry and tries the next priority before telling the app
     * that the native request failed.
     */
    public void nativeObjectDidFail(final Exception adsException) {
        mHandler.post(new Runnable() {
            public void run() {
                stackEnd(adsException);
                boolean _isAdNewtorkAvailbale = reCreateNative(mPreference);

                if (!_isAdNewtorkAvailbale) {
                    MNGDebugLog.d(TAG, "native did fail");

                    onDidFail();

                    if (null != mNativeListener)
                        mNativeListener.nativeObjectDidFail(adsException);
                }
            }
        });
    }

    // Native Collection Listener
    public void nativeAdCollectionDidLoad(final ArrayList<MNGNativeObject> nativeObjectCollection) {
        // Called from the collection's child listener and posted, so onDidLoad clears this
        // factory's busy state on the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                onDidLoad();

                if (null != mNativeCollectionListener)
                    mNativeCollectionListener.nativeAdCollectionDidLoad(nativeObjectCollection);
            }
        });
    }

    public void nativeAdCollectionDidFail(final Exception adsCollectionException) {
        mHandler.post(new Runnable() {
            public void run() {
                onDidFail();

                if (null != mNativeCollectionListener)
                    mNativeCollectionListener.nativeAdCollectionDidFail(adsCollectionException);

            }
        });
    }

    /**
     * Drops the container first and then the adapter, so any container that wrapped this adapter's
     * view is released as well.
     */
    private void releaseCurrentAdapter() {
        if (null != mMNGContainerView) {
            mMNGContainerView.releaseMemory();
            mMNGContainerView = null;
        }

        if (null != mCurrentAdapter) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
    }

    /**
     * Takes seconds and stores milliseconds. Only values above one second are applied: for
     * example, 3 gives 3000, while 0, 1 or a negative number leave the current value.
     */
    public void setTimeOut(int timeOut) {
        if (timeOut * 1000 > 1000) {
            mTimeOut = timeOut * 1000;
        }
    }

    /**
     * Also starts a dispatcher refresh when the cached expiry is missing, unreadable or past, so a
     * factory made after expiry reloads settings on its own.
     */
    public void setPlacementId(String placementId) {
        if (null == mAppId)
            Log.e(TAG, "You must call SolteBexFactory.initialize(YOUR_APP_ID)");

        mPlacementId = placementId;

        Date _dispatcherDate = MNGUtils.getDate(mSharedPreferences.getExpiresDate());
        Date _currentDate = MNGUtils.getCurrentDate();

        if (null == _dispatcherDate || null == _currentDate ||
                (null != _currentDate && null != _dispatcherDate && _currentDate.after(_dispatcherDate))) {
            resetParameter(mContext, mSharedPreferences);
        }
    }

    /**
     * True from a create call that an adapter accepted until the load, the final failure or
     * releaseMemory.
     */
    public boolean isBusy() {
        return mBusy;
    }

    /**
     * Runs on the download thread. Only the first successful load announces initialization; a
     * refresh after a cached start stays silent.
     */
    private static void dispatcherDidLoad() {
        mIsDownloading = false;
        MNGDebugLog.d(TAG, "Dispatcher did load");
        if (!mIsInitialized) {
            mIsInitialized = true;
            onSolteBexSDKFactoryDidInitialized();
        }
    }

    /**
     * Posts to the main looper of the context given to initialize. It does nothing when no
     * listener or context was set at the moment the post would be made.
     */
    private static void onSolteBexSDKFactoryDidInitialized() {
        if (null != mSolteBexSDKFactoryListener && null != mCallBackContext) {
            Handler handler = new Handler(mCallBackContext.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // Checked again inside the post, because the listener may be replaced or
                    // cleared before it runs.
                    if (null != mSolteBexSDKFactoryListener)
                        mSolteBexSDKFactoryListener.onSolteBexSDKFactoryDidFinishInitializing();
                }
            });
        }
    }

    /**
     * Clears the download flag so a later initialize or setPlacementId can try again; the cached
     * dispatcher and parsed table are kept.
     */
    private static void dispatcherDidFail() {
        mIsDownloading = false;
        MNGDebugLog.e(TAG, "Dispatcher did fail");
    }

    public static void setDebugModeEnabled(boolean enabled) {
        MNGConstants.DEBUG_MODE = enabled;
    }

    /**
     * Returns the adapter for the next priority, or null when there is no server map, the request
     * is capped, or the next priority has no entry. A null return ends the request and records its
     * event result.
     */
    private SolteBexAdapter selectNextAdapter() {
        if (null == mAdServers) {
            eventEnd(mMNGEventError);
            mMNGEventError = "";
            return null;
        }

        // Capping applies only to the first pick of a request (priority 0). For example, if the
        // manager reports a maximum of 2 and a current index of 2, the request is refused and the
        // index drops to 1; once it reaches 0, requests pass again.
        if (mMNGCappingManager.getMaxCapping(mPlacementId) > 0 &&
                mMNGCappingManager.getCurrentCappingIndex(mPlacementId) > 0 &&
                mCurrentAdapterPriority == 0) {
            MNGDebugLog.d(TAG, "Your request has been capped _ current capping is :" +
                    mMNGCappingManager.getCurrentCappingIndex(mPlacementId));

            mMNGCappingManager.decreaseCurrentCappingIndex(mPlacementId);
            eventEnd("3");
            return null;
        }

        // The old adapter and container are released before a new one replaces them, including
        // between retries within one request.
        releaseCurrentAdapter();

        mCurrentAdapterPriority++;

        MNGDebugLog.d(TAG, "Current adapter priority is " + mCurrentAdapterPriority);

        // Priorities must run without gaps from 1. With servers at "1" and "3", the lookup of "2"
        // finds nothing, resets the priority to 0 and stops, so "3" is never tried.
        MNGServer mngServer = mAdServers.get("" + mCurrentAdapterPriority);

        if (null != mngServer) {
            String adapterName = mngServer.getAdapterName();
            initializeMNGStack(mngServer);

            // Each known adapter id is built only if its SDK class can be loaded at runtime, so
            // missing optional dependencies are skipped without a linkage error.
            if (adapterName.equals("smartAdServer")) {
                MNGDebugLog.d(TAG, "MNGSmartAdServer selected " + mngServer.toString());
                if (MNGUtils.isClass("com.smartadserver.android.library.SASBannerView"))
                    return new MNGSASAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("dfp")) {
                MNGDebugLog.d(TAG, "MNGDFP selected " + mngServer.toString());
                if (MNGUtils.isClass("com.google.android.gms.ads.doubleclick.PublisherAdView"))
                    return new MNGDFPAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("mngperf")) {
                MNGDebugLog.d(TAG, "MNGMngperf selected " + mngServer.toString());
                if (MNGUtils.isClass("com.soltebex.sdk.banner.MNGAdView"))
                    return new MNGMngPerfAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("fb")) {
                MNGDebugLog.d(TAG, "MNGFb selected " + mngServer.toString());
                if (MNGUtils.isClass("com.facebook.ads.AdView"))
                    return new MNGFacebookAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("appsFire")) {
                MNGDebugLog.d(TAG, "MNGAppsFire selected " + mngServer.toString());
                if (MNGUtils.isClass("com.soltebex.sdk.nativead.MNGNativeAd"))
                    return new MNGAppsFireAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("retency")) {
                MNGDebugLog.d(TAG, "MNGRetency selected " + mngServer.toString());
                if (MNGUtils.isClass("com.retency.sdk.android.banner.AdView"))
                    return new MNGRetencyAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("liverail")) {
                MNGDebugLog.d(TAG, "MNGLiverail selected " + mngServer.toString());
                if (MNGUtils.isClass("com.liverail.library.AdView"))
                    return new MNGLiverailAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("amazon")) {
                MNGDebugLog.d(TAG, "MNGAmazon selected " + mngServer.toString());
                if (MNGUtils.isClass("com.amazon.device.ads.AdLayout"))
                    return new MNGAmazonAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else if (adapterName.equals("flurry")) {
                MNGDebugLog.d(TAG, "MNGFlurry selected " + mngServer.toString());
                if (MNGUtils.isClass("com.flurry.android.ads.FlurryAdBanner"))
                    if (MNGUtils.isClass("com.flurry.android.FlurryAgent"))
                        return new MNGFlurryAdapter(mngServer.getParameter(), mContext, mTimeoutHandler, mTimeOut);
            } else {
                MNGDebugLog.d(TAG, "Adapter not found " + mngServer.toString());
            }

            // Reached for an unknown adapter id or a missing SDK class; a plain SolteBexAdapter is
            // returned in place of a network adapter.
            return new SolteBexAdapter(mContext);

        } else {
            // Resetting to 0 means the next request starts again from priority 1, and a later
            // capping check sees a fresh request.
            MNGDebugLog.d(TAG, "Current Adapter is empty");
            mCurrentAdapterPriority = 0;
            return null;
        }
    }

    /**
     * Shows the interstitial held by the current adapter; it returns false when there is none, for
     * example after a release.
     */
    @Override
    protected boolean displayInterstitial() {
        if (null != mCurrentAdapter)
            return mCurrentAdapter.displayInterstitial();
        return false;
    }

    @Override
    protected boolean isInterstitialReady() {
        if (null != mCurrentAdapter)
            return mCurrentAdapter.isInterstitialReady();
        return false;
    }

    /**
     * Releases both the instance and the global interstitial flags, so other factories may request
     * interstitials again.
     */
    public void interstitialDisappear() {
        mHandler.post(new Runnable() {
            public void run() {
                MNGDebugLog.d(TAG, "interstitial disappear");
                mCurrentFactoryIsShowingInterstitial = false;
                mIsInterstitialShowen = false;
                if (null != mInterstitialListener)
                    mInterstitialListener.interstitialDisappear();
            }
        });
    }

    /**
     * Click relays are posted on the main thread like every other callback; this method also
     * serves as the click listener for collection children.
     */
    public void onAdClicked() {
        mHandler.post(new Runnable() {
            public void run() {
                if (null != mClickListener)
                    mClickListener.onAdClicked();
            }
        });
    }

    /**
     * Read only when a banner loads, so it must be set before the load callback to take effect.
     */
    public void setRefreshableBanner(boolean isRefershable) {
        mRequestContainer = isRefershable;
    }

    /**
     * Cancels any running request, releases collection children, and drops the adapter and pending
     * posts, unless this factory still owns a showing interstitial.
     */
    @Override
    public void releaseMemory() {

        // A busy factory has not yet decremented the running count or freed the interstitial lock,
        // so both are done here to keep the shared counters balanced.
        if (isBusy()) {
            mBusy = false;
            mNumberOfRunningFactory--;

            if (mIsModeDebug && null != mMNGEvent) {
                stackEnd(new Exception("This operation has been canceld"));
                mMNGEvent.onEnd("1");
                MNGEventAnalyticsManager.getInstance().printEvent(mMNGEvent, mContext);
            }

            // Clearing the owner flag here means a busy interstitial request is fully released
            // below.
            if(mCurrentFactoryIsShowingInterstitial) {
                mIsInterstitialShowen = false;
                mCurrentFactoryIsShowingInterstitial = false;
            }
        }

        // Children are released even when this factory is idle, since they may still have pending
        // requests.
        if (null != mAdsFactoryCollection) {
            for (SolteBexFactory solteBexFactory : mAdsFactoryCollection)
                solteBexFactory.releaseMemory();
        }

        // A loaded interstitial that is still on screen keeps its adapter and pending callbacks,
        // so dismissal can still reach the app.
        if (!mCurrentFactoryIsShowingInterstitial) {
            releaseCurrentAdapter();
            mHandler.removeCallbacksAndMessages(null);
        } else
            MNGDebugLog.w(TAG, "Releasing interstitial while it's on screen");

        super.releaseMemory();
    }

    public static boolean isInitialized() {
        return mIsInitialized;
    }

    public static void setSolteBexSDKFactoryListener(SolteBexSDKFactoryListener solteBexSDKFactoryListener) {
        mSolteBexSDKFactoryListener = solteBexSDKFactoryListener;
    }

    /**
     * Counts requests across all factories that have started and not yet ended.
     */
    public static int getNumberOfRunningFactory() {
        return mNumberOfRunningFactory;
    }

    /**
     * Common success path: closes the current stack entry, then resets the placement's capping
     * index to its maximum, which starts the capped window for following requests.
     */
    private void onDidLoad() {
        stackEnd(null);
        mMNGCappingManager.setCurrentCappingIndex(mPlacementId, mMNGCappingManager.getMaxCapping(mPlacementId));

        // The busy guard makes sure the event and the counter are ended once per request, even if
        // an adapter reports more than once.
        if (mBusy) {
            eventEnd("1");
            mNumberOfRunningFactory--;
        }

        mBusy = false;
    }

    /**
     * Final failure path, reached after the priority walk is exhausted. Unlike onDidLoad it leaves
     * capping untouched, so failures do not start a capped window.
     */
    private void onDidFail() {
        if (mBusy) {
            eventEnd("1");
            mNumberOfRunningFactory--;
        }

        mBusy = false;

        MNGDebugLog.e(TAG, "No ads");
    }

    /**
     * Records and sends the request event, only in debug mode and only when an event was created
     * for this request.
     */
    private void eventEnd(String error) {
        if (mIsModeDebug && null != mMNGEvent) {
            mMNGEvent.onEnd(error);
            MNGEventAnalyticsManager.getInstance().printEvent(mMNGEvent, mContext);
        }
    }

    /**
     * Marks the start time of the stack entry for the server just picked; it is a no-op outside
     * debug mode.
     */
    private void stackStart() {
        if (mIsModeDebug && null != mMNGStack)
            mMNGStack.onStart();
    }

    /**
     * Closes the current stack entry with the adapter's timeout. A null exception gives "1", an
     * exception whose text mentions TimeoutException gives "3", and any other gives "2".
     */
    private void stackEnd(Exception ex) {
        if (mIsModeDebug && null != mMNGStack) {
            mMNGStack.setTimeOut("" + mCurrentAdapter.mTimeOut);
            if (null == ex) {
                mMNGStack.onEnd("1");
            } else if (ex.toString().contains("TimeoutException")) {
                mMNGStack.onEnd("3");
            } else {
                mMNGStack.onEnd("2");
            }
        }
    }

    /**
     * Creates one event per request, capturing the capping state and the preference before any
     * server is tried.
     */
    private void initializeMNGEvent(String methode, MNGPreference preference) {
        if (mIsModeDebug) {
            mMNGEvent = new MNGEvent(
                    mContext,
                    mPlacementId,
                    methode,
                    mMNGCappingManager.getCurrentCappingIndex(mPlacementId),
                    mMNGCappingManager.getMaxCapping(mPlacementId),
                    preference);
        }
    }

    /**
     * Adds one stack entry to the request's event per server picked, tagged with its name and
     * priority.
     */
    private void initializeMNGStack(MNGServer mngServer) {
        if (mIsModeDebug && null != mMNGEvent) {
            mMNGStack = new MNGStack(
                    mngServer.getServerName(),
                    "" + mCurrentAdapterPriority
            );

            mMNGEvent.addStack(mMNGStack);
        }
    }

    /**
     * Shared preamble for single-ad requests. It refuses when the SDK has no placement table, this
     * factory is busy, or no placement is set, then resets the walk and selects servers before the
     * online check.
     */
    private boolean initializeRequest(String methode, MNGPreference preference) {
        if (null == mPlacementsAdServers || mBusy || null == mPlacementId)
            return false;

        mCurrentAdapterPriority = 0;

        // A failure here does not stop the request: it leaves mAdServers null, and the first
        // selectNextAdapter then ends the request with the stored error.
        selectAdServers();

        initializeMNGEvent(methode, preference);

        // The online check comes after event creation, so an offline refusal is still recorded in
        // debug mode.
        if (!MNGUtils.isOnline(mContext)) {
            MNGDebugLog.e(TAG, "Check your internet connection");
            eventEnd("5");
            return false;
        } else
            return true;
    }

    /**
     * Appends the placement keywords from the dispatcher to the caller's keywords, separating them
     * with semicolons. It changes and returns the caller's own preference object.
     */
    private MNGPreference adjustPreference(MNGPreference preference) {
        if (null == mKeyWords || mKeyWords.isEmpty())
            return preference;

        // With placement keywords "sport" and no preference, a new preference with "sport;" is
        // returned.
        if (null == preference) {
            MNGPreference _preference = new MNGPreference();
            _preference.setKeyword(mKeyWords.concat(";"));
            return _preference;
        }

        String keyWords;

        // For caller keywords "news" and placement keywords "sport", the result is "news;sport;".
        if (null == preference.getKeyword())
            keyWords = mKeyWords.concat(";");
        else
            keyWords = preference.getKeyword().concat(";").concat(mKeyWords).concat(";");

        preference.setKeyword(keyWords);
        return preference;
    }

    public static String getAppId() {
        return mAppId;
    }
}
