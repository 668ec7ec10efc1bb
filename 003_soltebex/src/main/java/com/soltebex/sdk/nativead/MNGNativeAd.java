package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGRequestAdTask;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.appsfire.MNGAFUtils;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * API to access native ad assets
 */
public class MNGNativeAd implements MNGAd, Parcelable {
    private static final String TAG = MNGNativeAd.class.getSimpleName();

    private String mPublisherId;

    private MNGNativeAdListener mNativeAdListener;

    private Context mContext;

    private Handler mHandler;

    private MNGAdResponse mAdResponse;

    private MNGRequestAdTask mRequestThread;

    private boolean mSeen;

    /* should hold either of the NATIVEADTYPE_ constants below, defaults to NATIVEADTYPE_NATIVE */
    private int mNativeAdType;

    /* *** INTERACTION RECORDING METHODS AND MEMBERS ************************************* */

    /**
    * 0: not yet recorded impression,
    * 1: visible, sending timer to check period of presence
    * 2: sent impression to server
    */
   int mImpressionCheckState = 0;

   /**
    * view to monitor for visibility and clicks and touches
    */
   View mMonitoredView;

   /**
    * timer used to trigger periodic check of visibility
    */
   Timer mImpressionCheckTimer = null;


   /**
    * These values are substituted into the click URL by getUrlClick.
    */
   protected static final int NATIVEADTYPE_SUSHI    =   1;
   protected static final int NATIVEADTYPE_HIMONO   =   2;
   protected static final int NATIVEADTYPE_NATIVE   =   3;
   protected static final int NATIVEADTYPE_SASHIMI  =   5;

    /**
     * Constructor used internally by the SDK
     * @param context
     * @param publisherId
     */
    public MNGNativeAd(Context context, String publisherId){

        this.mContext = context;
        this.mPublisherId = publisherId;
        // Listener callbacks are posted to this main-looper handler, so they arrive on the UI
        // thread, not the request thread.
        this.mHandler = new Handler(mContext.getMainLooper());
        this.mNativeAdType = NATIVEADTYPE_NATIVE;
        this.mSeen = false;
    }

    /**
     * Requests the actual ad in a separate thread.
     */
    public void loadAd(){
        fetchAd();
    }

    public void destroy(){
        if (mRequestThread!=null)
            mRequestThread.cancelCallBack();

        // Shares the lock with onCheckForImpression. Clearing the view makes a pending check
        // cancel its own timer and return.
        synchronized (this) {
            if (mImpressionCheckTimer != null) {
                mImpressionCheckTimer.cancel();
                mImpressionCheckTimer = null;
            }
            mMonitoredView = null;
        }

        this.mNativeAdListener=null;
        mAdResponse=null;
    }

    /**
     * Get ad listener for native ad
     * @return ad listener associated to native ad
     */
    public MNGNativeAdListener getNativeAdListener() {
        return mNativeAdListener;
    }

    /**
     * Set ad listener for native ad.
     * @param nativeAdListener ad listener contains successfully ad loading callback or failed ad loading callback
     */
    public void setNativeAdListener(MNGNativeAdListener nativeAdListener) {
        this.mNativeAdListener = nativeAdListener;
    }

    /**
     * Return true if the ad was loaded
     * @return true if the ad was loaded
     */
    public boolean isAdLoaded(){
        // True from a successful load until consumeAd or destroy.
        return (mAdResponse != null);
    }

    /**
     * Returns the title of the loaded ad
     *
     * @return String
     */
    public String getTitle(){
        if(mAdResponse != null){
            return mAdResponse.getTitle();
        }
        return null;
    }

    /**
     * Returns the description of the loaded ad
     *
     * @return String
     */
    public String getDescription(){
    	if(mAdResponse != null)
    		return mAdResponse.getDescription();
    	return null;
    }
    
    /**
     * Get the category of the ad
     * @return Category
     */
    public String getCategory() {
        if(mAdResponse != null)
            return mAdResponse.getCategory();
        return null;
    }

    /**
     * Returns the ad badge image
     *
     * @return Bitmap
     */
    public Bitmap getBadge(){
        try {
            Bitmap bitmap = null;
            // Any exception while loading the badge, including a null result, yields null.
            bitmap = MNGAFUtils.getInstance().loadStaticBitmap(mContext, "adbadgedark.png").getBitmap();
            return bitmap;
        } catch (Exception ex) {
            MNGDebugLog.e(TAG, "exception in getBadge: " + ex.toString(), ex);
            return null;
        }
    }

    /**
     * Indicate whether the ad is free or not
     * @return true if the ad price is free
     */
    public boolean isFree(){
        boolean bFree = true;
        try {
            String price = getPrice();
            // With no ad loaded getPrice returns null, so this also reports true.
            bFree = (price==null || price.equalsIgnoreCase("FREE"));
        } catch (Exception ex) {
            bFree = false;
        }
        return bFree;
    }
    
    /**
     * Return the price of the loaded ad, "FREE" if ad has no price.
     *
     * @return String
     */
    public String getPrice(){
    	if(mAdResponse != null){
            String price = mAdResponse.getPrice();
            // For example, null or "0" gives "FREE", and "1.99" stays "1.99". With no ad loaded
            // the result is null.
            if(price == null || price.equals("0")) {
                price = "FREE";
            }
            return price;
    	}
    	return null;
    }
    
    /**
     * Return the Call To Action button text (e.g. "download")
     *
     * @return String
     */
    public String getCallToActionButtonText() {
        String ctaString = null;
        if(mAdResponse != null) {
            ctaString = mAdResponse.getCTAText();
        }
        // Missing or empty CTA text falls back to the default action button text.
        if (ctaString==null || ctaString.length()==0) {
            ctaString = MNGAFUtils.getInstance().getActionButtonText();
        }
        return ctaString;
    }

    /**
     * Return URL to icon
     *
     * @return String
     */
    public String getIconURL() {
        if (mAdResponse != null) {
            return mAdResponse.getIconURL();
        }
        return null;
    }

    /**
     * Get URL of the target for the ad (i.e. the web site URL or the URL to open in the application
     *
     * @return String
     */
    public String getUrlClick(){
        if(mAdResponse != null){
            String urlClick = mAdResponse.getUrlClick();
            // The {mngadspfid} placeholder becomes the ad type number. For example, a himono ad
            // puts "2" there.
            urlClick = urlClick.replace("{mngadspfid}", Integer.toString(mNativeAdType));
            return urlClick;
        }
        return null;
    }

    /**
     * get Urls of screenshots
     * @return String[]
     */
    public String[] getScreenshotURLs() {
        if (mAdResponse != null) {
            return mAdResponse.getScreenshotURLs();
        }
        return null;
    }
    
    /**
     * Get number of user ratings for application
     * @return user rating count
     */
    public int getUserRatingCount() {

        if (mAdResponse != null) {
            return mAdResponse.getUserRatingCount();
        }
    	return 0;
    }

    /**
     * Get average user rating for application
     * @return average user rating
     */
    public double getAverageUserRating() {
        if (mAdResponse != null){
            return mAdResponse.getAverageUserRating();
        }
        return 0.0;
    }

    /**
     * Notifies the ad that the ads will be presented to the user in the passed in view. A touch listener
     * is set on the view to record clicks, and the view is monitored for visibility to record the impression.
     *
     * @param view
     *
     * User should always call this method when the user can interact with the highlight ad.
     * */
    public void registerViewForInteraction(View view)
    {
        // use this context if one can be figured out
        if (view != null) {
            // The view's context replaces the constructor's. Preferences and the store launch use
            // it later.
            mContext = view.getContext();
        }

        synchronized (this) {

            // cancel any previous timer
            if (mImpressionCheckTimer != null) {
                mImpressionCheckTimer.cancel();
                mImpressionCheckTimer = null;
            }

            mMonitoredView = view;
            if (mMonitoredView != null) {
                mMonitoredView.setClickable(true);
                mMonitoredView.setOnTouchListener(new View.OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {

                        // Only ACTION_UP counts, so one tap records one click. Returning false
                        // leaves normal touch handling to the view.
                        if(event.getAction()==MotionEvent.ACTION_UP) {
                            MNGDebugLog.d(TAG, "monitored view was clicked, record native ad click");
                            // user clicked somewhere in the view
                            doClickAction();

                            // no delayed click throws warning just call this
                            v.performClick();
                        }
                        return false;
                    }
                });
                // The first check runs on the calling thread. Later ones run on timer threads.
                onCheckForImpression();
            }
        }
    }

    /**
     * Called in run of timer task thread.
     *
     * Checks visibility of the monitored view and records the impression.
     */
    void onCheckForImpression() {

        // Runs both on the registering thread and on timer threads. The lock keeps the state, the
        // timer and the monitored view consistent.
        synchronized (this) {

            // actually monitoring?
            if (mMonitoredView == null) {
                if (mImpressionCheckTimer != null) {
                    mImpressionCheckTimer.cancel();
                    mImpressionCheckTimer = null;
                }
                return;
            }


            boolean bViewIsVisible = false;

            Rect bounds = new Rect();
            // Visible means on screen with at least 30x30 px showing and at least 60% of the full
            // area showing. For example, a 300x250 view has 75000 px, so it needs 75000*6/10 =
            // 45000 visible px.
            if (mMonitoredView.getGlobalVisibleRect(bounds) && bounds.width() >= 30 && bounds.height() >= 30 && bounds.width()*bounds.height() >= mMonitoredView.getWidth()*mMonitoredView.getHeight()*6/10) {
                bViewIsVisible = true;
            }

            // cancel any existing timer (we might wind up needing to set another one below)
            if (mImpressionCheckTimer != null) {
                mImpressionCheckTimer.cancel();
                mImpressionCheckTimer = null;
            }

            switch (mImpressionCheckState) {
                /**
                 *  mImpressionCheckState 0: not visible, let wait a bit
                 */
                case 0:

                    // An impression needs two visible checks 800 ms apart. While the view is not
                    // visible, the check repeats every 500 ms.
                    if (bViewIsVisible) {
                        // visible now, wait a bit and confirm

                        mImpressionCheckState = 1;

                        mImpressionCheckTimer = new Timer();
                        mImpressionCheckTimer.schedule(new TimerTask() {
                            public void run() {
                                onCheckForImpression();
                            }}, 800);
                    }
                    else {
                        mImpressionCheckState = 0;

                        mImpressionCheckTimer = new Timer();
                        mImpressionCheckTimer.schedule(new TimerTask() {
                            public void run() {
                                onCheckForImpression();
                            }}, 500);
                    }

                    break;

                    /**
                     * mImpressionCheckState 1: visible, now we confirm and send
                     */
                case 1:

                    if (bViewIsVisible) {
                        // send view
                        if (mImpressionCheckState != 2) {
                            mImpressionCheckState = 2;

                            MNGDebugLog.d(TAG, "record native ad impression");
                            doImpressionAction();
                        }
                    }
                    else {

                        // not visible anymore, who know if it will be visible later, wait again
                        mImpressionCheckState = 0;

                        mImpressionCheckTimer = new Timer();
                        mImpressionCheckTimer.schedule(new TimerTask() {
                            public void run() {
                                onCheckForImpression();
                            }}, 500);

                    }
                    break;
                // State 2 means the impression was recorded. No timer is rescheduled, so polling
                // ends here.
                default:
                    break;
            }
        }
    }

    /* *** PROTECTED METHODS ************************************* */

    protected MNGAdResponse getAdResponse(){
        return mAdResponse;
    }

    protected Handler getHandler(){
        return mHandler;
    }


    protected void consumeAd() {
        // Clearing mSeen lets the next response record its own impression.
        mAdResponse = null;
        mSeen = false;
    }

    protected void setNativeAdType(int nativeAdType) {
        this.mNativeAdType = nativeAdType;
    }

    protected void doImpressionAction() {
        /* record the ad id as seen and call the impression URL, only once */
        if( mSeen == false ) {

            // mSeen is set before the background thread starts, so a second call on this instance
            // does not send again. consumeAd clears it.
            mSeen = true;

            MNGDebugLog.d(TAG, "doImpressionAction for ad type: " + mNativeAdType);
            new Thread(new Runnable() {
                public void run() {
                    if(mAdResponse != null){

                        MNGAdPreferences adPreferences = new MNGAdPreferences(mContext);

                        MNGDebugLog.d(TAG, "record native impression for type " + mNativeAdType);
                        adPreferences.addNativeAdId(mAdResponse.getAdId());

                        mAdResponse.callAdImpressionUrl();
                    }else{
                        MNGDebugLog.d(TAG, "mAdResponse not set");
                    }
                }
            }).start();
        }
        else {
            MNGDebugLog.d(TAG, "ad already seen, type "+mNativeAdType);
        }
    }

    protected void doClickAction() {
        String targetURL = this.getUrlClick();
        MNGDebugLog.d(TAG, "doClickAction, ad type: " + mNativeAdType + ", target URL: " +targetURL);

        MNGAFUtils.getInstance().launchAppInStore(mContext, targetURL);

        /* Notify ad listener */
        if(mNativeAdListener != null)
            mNativeAdListener.onAdClicked(this);
    }

    /* *** PRIVATE METHODS ************************************* */

    /**
     * Loads the Native Ad in a separate thread. The listener is notified when loading succeeds or fails.
     */
    private void fetchAd(){
        /* clear any meta data thread if it exists */
        if(mRequestThread != null)
            mRequestThread.cancelCallBack();

        /* start creating a new one */
        mRequestThread = new MNGRequestAdTask(getNativeAdRequest(), createTaskLisntener());
        // Only the newest task keeps a live callback. Calling loadAd while a request is pending
        // replaces it.
        mRequestThread.start();
    }

    private MNGRequestBuilder getNativeAdRequest() {

        MNGAdPreferences adPreferences = new MNGAdPreferences(mContext);
        String seenInterstitialAdId = adPreferences.getSeenInterstitialAdId();
        MNGRequestBuilder nativeadRequest = new MNGRequestBuilder(mContext, mPublisherId,seenInterstitialAdId);
        // The request advertises the screen size in dp, not a view's ad size.
        nativeadRequest.setAdSize(MNGUtils.getScreenWidthDP(mContext), MNGUtils.getScreenHeightDP(mContext
));
        nativeadRequest.setRequestType("appsfire-v2-android");

        return nativeadRequest;
    }

    /**
     * Create the TaskListener that receives the ad metadata request result.
     */
    private MNGRequestAdTask.TaskListener createTaskLisntener(){

        return new MNGRequestAdTask.TaskListener(){

            /** succeed */
            public void onTaskSucceed(MNGAdResponse adResponse){
                MNGNativeAd.this.mAdResponse = adResponse;
                // Resetting the state lets a view registered again record this new ad's
                // impression. After state 2, checks stop until new metadata arrives.
                mImpressionCheckState = 0;
                // Subclasses override this hook and must call notifyAdLoaded themselves.
                onMetadataLoaded();
            }

            /** failed */
            public void onTaskFailed(Exception ex){

                MNGDebugLog.e(TAG, "ad payload failed: " + ex.toString(), ex);
                notifyLoadAdFailed(ex);
            }

        };
    }

    /**
     * This method should be overriden in sub-classes. It is called when the a ad metadata is loaded
     *
     * !!! ⚠️ If this method is overridden, sub-classes should call notifyAdLoaded().
     */
    protected void onMetadataLoaded() {
        notifyAdLoaded();
    }


    protected void notifyAdLoaded() {
        // The listener is read when the runnable runs. If destroy has cleared it by then, the
        // callback is dropped.
        mHandler.post(new Runnable() {
            public void run() {
                /* 1. notify */
                if (mNativeAdListener != null) {
                    mNativeAdListener.onAdLoaded(MNGNativeAd.this);
                }
            }
        });

    }

    protected void notifyLoadAdFailed(final Exception exception) {
        mHandler.post(new Runnable() {

            public void run() {
                /* notify failed listener */
                if (mNativeAdListener != null) {
                    mNativeAdListener.onError(MNGNativeAd.this, exception);
                }
            }
        });
    }

    /* Parceable Methods */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only the response is parceled. A restored instance has no context until
        // registerViewForInteraction supplies one, and its ad type is 0.
        dest.writeParcelable(mAdResponse, 0);
    }

    public MNGNativeAd(Parcel in) {
        mAdResponse = in.readParcelable(MNGAdResponse.class.getClassLoader());
        // No context exists here, so the main looper is taken directly.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static final Parcelable.Creator<MNGNativeAd> CREATOR = new Parcelable.Creator<MNGNativeAd>() {
        public MNGNativeAd createFromParcel(Parcel source) {
            return new MNGNativeAd(source);
        }

        public MNGNativeAd[] newArray(int size) {
            return new MNGNativeAd[size];
        }
    };

}
