/*
 * Loads one native ad on a background AdRequestThread, keeps the response, and exposes its fields
 * through getters that return null, "" or 0 until a response arrives. Load success and failure
 * reach the listener through runnables posted to a main-looper Handler. When the host registers
 * its ad view, a ViewabilityTracker triggers doImpressionAction, which reports the impression once
 * on a worker thread and then builds an ImpressionWebView and sends OMID signals on the UI thread.
 * Media views forward video events to OmidManager, keyed by the container that setupViewability
 * stores, so setupViewability should run after loading and before playback. destroy, the
 * impression thread and registerViewForInteraction all lock on this instance.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.soltebex.R;
import com.soltebex.sdk.appsfire.image.ImageUtils;
import com.soltebex.sdk.appsfire.image.ImageUtils.ImageListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.viewability.OmidManager;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.util.Gender;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.video.util.VideoPlayerView.VideoEventListener;
import com.soltebex.sdk.perf.video.util.VideoPlayerView.VideoInfoListener;
import com.soltebex.sdk.perf.view.SafeImageView;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker.ImpressionListener;
import com.soltebex.views.MAdvertiseNativeContainer;

public class MNGNativeAd implements MNGAd, Parcelable {

    /**
     * Ad type codes: the current type replaces {mngadspfid} in the click URL, and
     * NATIVEADTYPE_HIMONO is the only type whose request does not enable video.
     */
    public final static int NATIVEADTYPE_SUSHI = 1;
    public final static int NATIVEADTYPE_HIMONO = 2;
    public final static int NATIVEADTYPE_NATIVE = 3;
    public final static int NATIVEADTYPE_SASHIMI = 5;

    /**
     * Optional targeting; getNativeAdRequest adds each of these to the request only when it is
     * non-null.
     */
    protected String mPublisherId;
    protected Context mContext;
    protected String mKeyWord;
    protected Gender mGender;
    protected String mAge;
    protected Location mLocation;

    /**
     * Request in flight; fetchAd cancels it before starting a new one, and destroy cancels it.
     */
    private AdRequestThread mRequestThread;
    /**
     * Null until a request succeeds, and null again after consumeAd or destroy; every field getter
     * checks it first.
     */
    private MNGRequestAdResponse mAdResponse;
    private MNGNativeAdListener mNativeAdListener;

    /**
     * Bound to a main looper, so listener callbacks posted here run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Makes doImpressionAction report at most once per loaded ad; consumeAd resets it.
     */
    private boolean mSeen;
    /**
     * Created once by registerViewForInteraction; destroy stops and clears it.
     */
    private ViewabilityTracker mImpManager;
    private int mNativeAdType;
    private ImpressionWebView mImpressionWebView;
    /**
     * Decoded from the first screenshot URL; destroy recycles it.
     */
    private Bitmap mScreenShotBitmap;
    private MNGAdChoiceView mAdChoiceView;
    /**
     * Set by destroy so that a screenshot load finishing later adds no views in
     * createMediaContainer.
     */
    private boolean mIsDestroyed;

    /**
     * The values only tell the states apart; mProgressState holds the last quartile signalled, and
     * the start value matches none of the quartiles.
     */
    private static final int PROGRESS_STATE_START = -10;
    private static final int PROGRESS_STATE_FIRST_QUARTILE = 10;
    private static final int PROGRESS_STATE_MIDPOINT = 20;
    private static final int PROGRESS_STATE_THIRD_QUARTILE = 30;
    private int mProgressState = PROGRESS_STATE_START;

    /**
     * The tracker calls this when it counts the view as seen; doImpressionAction handles repeated
     * calls through mSeen.
     */
    private ImpressionListener getImpRequestedListener() {
        return new ImpressionListener() {

            @Override
            public void onImpressionRequested(View view) {
                doImpressionAction();
            }
        };
    }

    /**
     * Default type NATIVEADTYPE_NATIVE enables video in requests and puts 3 into the click URL
     * placeholder.
     */
    @SuppressWarnings("unused")
    public MNGNativeAd(Context activity, String publisherId) {

        this.mContext = activity;
        this.mPublisherId = publisherId;
        this.mHandler = new Handler(mContext.getMainLooper());
        this.mNativeAdType = NATIVEADTYPE_NATIVE;
        this.mSeen = false;

        //Load the languages.
        ImageUtils.getInstance().loadLanguages(mContext);
    }

    /**
     * Each call builds a fresh request from the current targeting fields, so calling loadAd again
     * replaces a pending request.
     */
    private void fetchAd() {

        if (mRequestThread != null) {

            mRequestThread.cancel();
        }

        mRequestThread = new AdRequestThread(getNativeAdRequest(), createTaskLisntener());
        mRequestThread.start();
    }

    /**
     * Forwards buffering and volume changes to OmidManager for the registered container.
     */
    private VideoInfoListener getMediaInfoListener() {
        return new VideoInfoListener() {
            @Override
            public void videoBufferStart() {
                OmidManager.getInstance().signalBufferStart(mAdContainer);
            }

            @Override
            public void videoBufferEnd() {
                OmidManager.getInstance().signalBufferFinish(mAdContainer);
            }

            @Override
            public void volumeChange(float volume) {
                OmidManager.getInstance().signalVolumeChange(mAdContainer, volume);
            }
        };
    }

    /**
     * Maps player events to OMID signals; videoError sends nothing, and videoPlay reports the
     * duration and volume, then the NORMAL player state.
     */
    private VideoEventListener getMediaListener() {
        return new VideoEventListener() {
            @Override
            public void videoError() {

            }

            @Override
            public void videoPlay(boolean auto) {
                OmidManager.getInstance().signalVideoStart(mAdContainer, mNativeMedia.getDuration(), mNativeMedia.getVolume());
                OmidManager.getInstance().signalPlayerStateChange(mAdContainer, PlayerState.NORMAL);
            }

            @Override
            public void videoPaused() {
                OmidManager.getInstance().signalPause(mAdContainer);
            }

            @Override
            public void videoResumed() {
                OmidManager.getInstance().signalResume(mAdContainer);
            }

            @Override
            public void videoCompleted() {
                OmidManager.getInstance().signalComplete(mAdContainer);
            }

            @Override
            public void videoClicked() {
                OmidManager.getInstance().signalUserInteraction(mAdContainer, InteractionType.INVITATION_ACCEPTED);
            }

            @Override
            public void videoPrepared() {
                OmidManager.getInstance().signalVideoLoaded(mAdContainer, mNativeMedia.isAutoPlay());
            }

            @Override
            public void videoProgress(int progress) {
                checkProgress(progress);
            }
        };
    }

    /**
     * Turns progress into a fraction of the media duration and sends each quartile only when the
     * state differs. Example: progress 30 of duration 100 gives 0.3, so the first quartile is sent
     * and the state set; a later 31 gives 0.31 and sends nothing. Band edges are exclusive, so
     * exactly 0.5 sends nothing. Progress 0 returns before the division.
     */
    private void checkProgress(final int progress) {
        if (progress == 0) return;
        float percent =
                Float.valueOf(progress) / mNativeMedia.getMediaDuration();

        if (percent > 0.25f && percent < 0.5f && mProgressState != PROGRESS_STATE_FIRST_QUARTILE) {
            OmidManager.getInstance().signalFirstQuartile(mAdContainer);
            mProgressState = PROGRESS_STATE_FIRST_QUARTILE;
        }
        if (percent > 0.5f && percent < 0.75f && mProgressState != PROGRESS_STATE_MIDPOINT) {
            OmidManager.getInstance().signalMidpoint(mAdContainer);
            mProgressState = PROGRESS_STATE_MIDPOINT;
        }
        // Open-ended above, so once the fraction passes 0.75 the third quartile stays the current
        // state until playback ends.
        if (percent > 0.75f && mProgressState != PROGRESS_STATE_THIRD_QUARTILE) {
            OmidManager.getInstance().signalThirdQuartile(mAdContainer);
            mProgressState = PROGRESS_STATE_THIRD_QUARTILE;
        }
    }

    /**
     * On success the response is stored before onMetadataLoaded runs, so getters already work
     * inside onAdLoaded; failures go to notifyLoadAdFailed.
     */
    private AdRequestThread.AdRequestListener createTaskLisntener() {
        return new AdRequestThread.AdRequestListener() {

            @Override
            public void onTaskSucceed(MNGRequestAdResponse response) {

                mAdResponse = response;
                onMetadataLoaded();
            }

            @Override
            public void onTaskFailed(Exception e) {
                notifyLoadAdFailed(e);
            }
        };
    }

    private MAdvertiseNativeMedia mNativeMedia;
    private boolean mVideoCompleted;
    private MAdvertiseNativeContainer mAdContainer;
    /**
     * Adds a full-size, centre-cropped screenshot first. When mAdResponse.b0() returns true, it
     * then adds a layout holding the view from createVideoView, built from W()[0], h() and the
     * same bitmap. Views added later draw on top, so the screenshot sits beneath that layer.
     * Returns early without a response or after destroy, which covers image callbacks that arrive
     * late.
     */
    private void createMediaContainer(final ViewGroup container) {
        if (mAdResponse == null || mIsDestroyed) return;


        // destroy recycles this bitmap, and drawing a recycled bitmap throws, so it is used only
        // while it is still live.
        if (mScreenShotBitmap != null
                && mScreenShotBitmap.isRecycled() == false) {
            SafeImageView screenShot = new SafeImageView(mContext);
            screenShot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            screenShot.setImageBitmap(mScreenShotBitmap);
            screenShot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(screenShot);
        }
        if (mAdResponse.b0()) {
            RelativeLayout layout = new RelativeLayout(mContext);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            View vpView = ImageUtils.createVideoView(mContext, mAdResponse.W()[0],
                    mAdResponse.h(), mScreenShotBitmap);
            layout.addView(vpView);
            container.addView(layout);
        }
    }

    /**
     * Returns at once; the result arrives through onAdLoaded or onError on the listener.
     */
    @Override
    public void loadAd() {

        fetchAd();
    }

    /**
     * Clearing the listener before the lock means any onAdLoaded or onError already posted finds
     * it null at run time and is dropped. endSession runs while mAdContainer still holds the
     * container. The lock keeps the impression thread from using the response or tracker while
     * they are cleared.
     */
    @Override
    public void destroy() {

        mIsDestroyed = true;
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mNativeAdListener = null;
        OmidManager.getInstance().endSession(mAdContainer);

        synchronized (this) {
            mAdResponse = null;
            if (mScreenShotBitmap != null
                    && mScreenShotBitmap.isRecycled() == false) {
                mScreenShotBitmap.recycle();
                mScreenShotBitmap = null;
            }

            if (mImpressionWebView != null) {
                mImpressionWebView.destroy();
                mImpressionWebView = null;
            }
            if (mImpManager != null) {
                mImpManager.stop();
                mImpManager = null;
            }
            mAdContainer = null;
        }
    }

    /**
     * Get the register listener.
     *
     * @return A MNGNativeAdListener implementation.
     */
    public MNGNativeAdListener getNativeAdListener() {

        return mNativeAdListener;
    }

    /**
     * Set an implementation of MNGNativeAdListener to be notified.
     *
     * @param listener A MNGNativeAdListener implementation
     */

    public void setNativeAdListener(MNGNativeAdListener listener) {

        this.mNativeAdListener = listener;
    }

    /**
     * Indicates whether the ad has already been loaded.
     *
     * @return True if the ad is already loaded, false otherwise.
     */
    public boolean isAdLoaded() {
        // Turns false again after consumeAd or destroy.
        return (mAdResponse != null);
    }

    /**
     * Get the app's name.
     */
    public String getTitle() {
        if (mAdResponse != null) {
            return mAdResponse.P();
        }
        return null;
    }

    /**
     * Get the targeting keywords.
     */
    public String getKeyWord() {
        return mKeyWord;
    }

    /**
     * Set the targeting keyword.
     *
     * @param mKeyWord Keyword used for targeting the ad.
     */
    public void setKeyWord(String mKeyWord) {

        this.mKeyWord = mKeyWord;
    }

    public void setAge(String age) {

        mAge = age;
    }

    public String getAge() {

        return mAge;
    }

    public void setGender(Gender gender) {

        mGender = gender;
    }

    public Gender getGender() {

        return mGender;
    }

    public void setLocation(Location location) {

        mLocation = location;
    }

    public Location getLocation() {

        return mLocation;
    }

    /**
     * Get the app's description
     */
    public String getDescription() {
        if (mAdResponse != null) {
            return mAdResponse.v();
        }
        return null;
    }

    /**
     * Get the app's category
     */
    public String getCategory() {
        if (mAdResponse != null) {
            return mAdResponse.n();
        }
        return null;
    }

    /**
     * Get the ad badge bitmap.
     *
     * @return The badge as a Bitmap, or null if it cannot be decoded.
     */
    public Bitmap getBadge() {
        // Decodes a new bitmap from the resource on every call.
        try {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.adbadgedark);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Indicates whether the app is free of charge.
     *
     * @return True if the app costs nothing, false otherwise.
     */
    public boolean isFree() {

        // getPrice turns null and "0" into "FREE", so null here means no response at all.
        // Examples: "0" gives "FREE" and true, "free" is true because the comparison ignores case,
        // "$1.99" is false. An exception returns false.
        try {

            String price = getPrice();

            if (price == null) {
                return true; // If we don't know the price, we assume it is free.
            }

            if (!price.equalsIgnoreCase("FREE")) {
                return false;
            }

            return true;

        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Get the app's price.
     *
     * @return A String representing the price (any currency symbol included)
     * or "FREE" (in uppercase) if the app is downloadable free of
     * charge.
     */
    public String getPrice() {

        if (mAdResponse == null) {
            return null;
        }

        String price = mAdResponse.I();

        if (price == null || price.equals("0")) {
            price = "FREE";
        }

        return price;
    }

    /**
     * Get the call to action text.
     */
    public String getCallToActionButtonText() {
        // Returns "" rather than null when no ad is loaded; otherwise the text goes through
        // stripQuestionMarks.
        String result = "";

        if (mAdResponse != null) {
            String ctaButtonText = mAdResponse.m();
            result = ImageUtils.getInstance().stripQuestionMarks(ctaButtonText);
        }
        return result;
    }

    /**
     * Get the app's URL icon
     */
    public String getIconURL() {
        if (mAdResponse != null) {
            return mAdResponse.z();
        }
        return null;
    }

    /**
     * Get the app's click URL
     */
    public String getUrlClick() {
        if (mAdResponse != null) {
            // With the default type the placeholder becomes "3"; after
            // setNativeAdType(NATIVEADTYPE_HIMONO) it becomes "2". The replacement runs on each
            // call, so it follows the type at click time.
            return mAdResponse.Q().replace("{mngadspfid}", Integer.toString(this.mNativeAdType));
        }
        return null;
    }

    /**
     * Get the screenshot URLs
     */
    public String[] getScreenshotURLs() {
        if (mAdResponse != null) {
            return mAdResponse.M();
        }
        return null;
    }

    /**
     * Get the user ratings count of the native ad.
     */
    public int getUserRatingCount() {
        // A zero here cannot be told apart from an ad with no ratings.
        if (mAdResponse != null) {
            return mAdResponse.S();
        }
        return 0;
    }

    /**
     * Get the native ad average user rating.
     */
    public double getAverageUserRating() {
        if (mAdResponse != null) {
            return mAdResponse.i();
        }
        return 0;
    }

    /**
     * Notify the underlying ad that its content is displayed and possibly
     * clicked by the user.
     *
     * @param nativeadview The view showing the ad.
     */
    public void registerViewForInteraction(View nativeadview) {

        // The view's context replaces the stored one and is used later for the impression web
        // view, URL opening and requests. The tracker is created only on the first call, so later
        // calls only rebind the click listener on the new view.
        if (nativeadview != null) {
            mContext = nativeadview.getContext();
        }

        synchronized (this) {

            if (mImpManager == null) {//Only one tracker
                mImpManager = new ViewabilityTracker(nativeadview, mAdResponse, getImpRequestedListener());
                mImpManager.start();
            }
            if (nativeadview != null) {
                nativeadview.setClickable(true);
                nativeadview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        doClickAction(true);
                    }
                });
            }
        }
    }

    public MNGRequestAdResponse getAdResponse()
    {
        return mAdResponse;
    }

    public Handler getHandler() {

        return mHandler;
    }

    /**
     * Clearing mSeen lets an impression be reported for the next loaded response; mImpManager is
     * left as it is.
     */
    public void consumeAd() {

        mAdResponse = null;
        mSeen = false;
    }

    public void setNativeAdType(int NativeAdType) {

        mNativeAdType = NativeAdType;
    }

    /**
     * mSeen is set on the calling thread before the worker starts, so repeat calls return at once.
     * Reporting runs off the UI thread under the instance lock that destroy also takes. The
     * ImpressionWebView has to be built on the UI thread, hence the post to the main looper.
     */
    public void doImpressionAction() {

        if (!mSeen) {

            mSeen = true;

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    synchronized (MNGNativeAd.this) {
                        if (mAdResponse != null) {
                            AdIdProvider adIdProvider = new AdIdProvider(mContext);
                            adIdProvider.reportImpression(mAdResponse.f());
                            mAdResponse.a();
                            if (mImpManager != null) {
                                mImpManager.scheduleFlush(mAdResponse.A());
                            }
                            //Created on the UI thread
                            new Handler(mContext.getMainLooper()).post(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            mImpressionWebView = new ImpressionWebView(mContext);
                                            mImpressionWebView.load(mAdResponse);
                                            OmidManager.getInstance().signalLoaded(mAdContainer);
                                            OmidManager.getInstance().signalImpression(mAdContainer);
                                        }
                                    });
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Opens the click URL only when it is non-empty and notifies the listener only when notify is
     * true (the registered view passes true). b() on the response runs last, whether or not a URL
     * was opened.
     */
    public void doClickAction(boolean notify) {

        String clickUrl = getUrlClick();

        if (clickUrl != null && !clickUrl.isEmpty()) {
            SdkUtils.openUrl(clickUrl, mAdResponse.p(), mContext);
        }
        if (mNativeAdListener != null && notify) {
            mNativeAdListener.onAdClicked(MNGNativeAd.this);
        }
        if (mAdResponse != null) {
            mAdResponse.b();
        }
    }

    /**
     * Uses the advertising id and screen size in dp, enables video unless the type is
     * NATIVEADTYPE_HIMONO, and adds only the targeting values that are set.
     */
    protected MNGRequestBuilder getNativeAdRequest() {
        AdIdProvider adIdProvider = new AdIdProvider(mContext);
        String androidAdId = adIdProvider.getAdvertisingId();
        MNGRequestBuilder requestBuilder = new MNGRequestBuilder(mContext, mPublisherId, androidAdId);

        requestBuilder.setSize(SdkUtils.getScreenWidthDp(mContext), SdkUtils.getScreenHeightDp(mContext));
        requestBuilder.computeScreenSize();

        //Format handled by the SDK version 2
        requestBuilder.setResponseFormat("appsfire-v2-android");

        if (mNativeAdType != NATIVEADTYPE_HIMONO) {
            requestBuilder.enableVideo();
        }

        if (mKeyWord != null) {
            requestBuilder.setTarget(mKeyWord);
        }
        if (mLocation != null) {

            requestBuilder.setLatitude(mLocation.getLatitude());
            requestBuilder.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {

            requestBuilder.setGender(mGender);
        }
        if (mAge != null) {

            requestBuilder.setAge(mAge);
        }
        return requestBuilder;
    }

    /**
     * Protected hook between storing the response and notifying; the default notifies at once.
     */
    protected void onMetadataLoaded() {
        notifyAdLoaded();
    }

    /**
     * The listener is read when the runnable runs, not when it is posted, so clearing it in
     * destroy stops callbacks still in the queue.
     */
    protected void notifyAdLoaded() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mNativeAdListener != null) {

                    mNativeAdListener.onAdLoaded(MNGNativeAd.this);
                }
            }
        });
    }

    /**
     * Same posting rule as notifyAdLoaded; the exception is passed through unchanged.
     */
    protected void notifyLoadAdFailed( final Exception exception ) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mNativeAdListener != null) {

                    mNativeAdListener.onError(MNGNativeAd.this, exception);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the response is written; the context, publisher id, targeting and listener do not
     * travel with the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAdResponse, 0);
    }

    public static final Parcelable.Creator<MNGNativeAd> CREATOR = new Parcelable.Creator<MNGNativeAd>() {
        public MNGNativeAd createFromParcel(Parcel in) {
            return new MNGNativeAd(in);
        }

        public MNGNativeAd[] newArray(int size) {
            return new MNGNativeAd[size];
        }
    };

    /**
     * Restores only the response and a main-looper handler; mContext stays null until
     * registerViewForInteraction receives a non-null view, and the methods that use the context
     * need it set first.
     */
    public MNGNativeAd(Parcel in) {

        mAdResponse = in.readParcelable(MNGRequestAdResponse.class.getClassLoader());
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * setupMedia runs only when a response exists, so call this after loading; the event listeners
     * are attached either way.
     */
    public void setMediaView(@NonNull MAdvertiseNativeMedia nativeMedia){
        mNativeMedia = nativeMedia;
        if (mAdResponse != null) {
            nativeMedia.setupMedia(mAdResponse);
        }
        mNativeMedia.setMediaListener(getMediaListener());
        mNativeMedia.setMediaInfoListener(getMediaInfoListener());
    }

    /**
     * The new layout is added to the container at once and filled either right away (no screenshot
     * URLs) or when the first screenshot finishes loading. A failed load still builds the media,
     * only without the bitmap.
     */
    public void setMediaContainer(final ViewGroup container) {
        if (mAdResponse == null) return;
        final RelativeLayout mediaContainer = new RelativeLayout(mContext);
        mediaContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //No screenshot to load
        if (mAdResponse.M() == null ||
                mAdResponse.M().length == 0) {
            createMediaContainer(mediaContainer);
        } else {
            String mediaUrl = mAdResponse.M()[0];

            ImageUtils.getInstance().loadImage(mContext, mediaUrl, new ImageListener() {
                @Override
                public void onSuccess(String imgFilename) {
                    mScreenShotBitmap = BitmapFactory.decodeFile(imgFilename);
                    final ViewGroup bindScreenshot = mediaContainer;
                    createMediaContainer(bindScreenshot);
                }

                @Override
                public void onFailure(Exception e) {
                    createMediaContainer(mediaContainer);
                }
            });
        }
        container.addView(mediaContainer);
    }

    /**
     * Built once and cached; later calls return the same view and ignore their context. Without a
     * response it returns whatever is cached, which may be null.
     */
    public MNGAdChoiceView getAdChoiceView(Context context) {
        if (mAdResponse != null) {
            String urlClick = mAdResponse.c();
            String urlGoTo = mAdResponse.e();
            if (mAdChoiceView == null &&
                    context != null) {
                mAdChoiceView = new MNGAdChoiceView(context, urlClick, urlGoTo);
            }
        }
        return mAdChoiceView;
    }


    /**
     * In hasCreatives, && binds tighter than ||, so it is b0() or (Y() and T() non-null). The
     * session is registered, created and started in that order, and the stored container becomes
     * the key for every later signal and for endSession.
     */
    public void setupViewability(@NonNull MAdvertiseNativeContainer adContainer) {
        if (mAdResponse == null) return;

        mAdContainer = adContainer;
        boolean hasCreatives = mAdResponse.b0() ||
                mAdResponse.Y() &&
                        mAdResponse.T() != null;
        OmidManager.getInstance().registerSession(mAdContainer, hasCreatives,
                    mAdResponse.E(),
                    mAdResponse.D(),
                    mAdResponse.B(),
                    mAdResponse.C(),
                    mAdResponse.u(),
                    true);
        OmidManager.getInstance().createAdSession(mAdContainer);
        OmidManager.getInstance().startSession(mAdContainer);
    }
}
