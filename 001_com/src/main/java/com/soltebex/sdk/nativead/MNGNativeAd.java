/*
 * Wraps one native ad for a publisher ID: it builds a request, loads the ad response on a
 * background RequestThread, and reports the result to the listener on the main thread. Most
 * getters read from the loaded MNGRequestAdResponse and return null, zero or empty until an ad
 * arrives. Callers then attach views: registerViewForInteraction wires clicks and viewability,
 * setMediaContainer and setMediaView build the media, and setupViewability opens an Open
 * Measurement session keyed on the ad container. Every OM signal, from impressions to video
 * quartiles, uses that stored container, so setupViewability must run before those signals can
 * reach a session. destroy and the impression worker lock on the same instance so cleanup and
 * reporting never overlap.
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
import com.soltebex.nativead.NativeAdImpressionListener;
import com.soltebex.sdk.appsfire.util.AdUtils;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.request.RequestThread;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.vast.VastView;
import com.soltebex.sdk.perf.video.util.BlurVideoView;
import com.soltebex.sdk.perf.view.AdImageView;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;
import com.soltebex.sdk.MNGAd;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.util.MNGGender;

@SuppressWarnings("WeakerAccess")
public class MNGNativeAd implements MNGAd, Parcelable {
    /**
     * Ad type codes; the chosen code fills the click URL placeholder and decides in
     * getNativeAdRequest whether video is allowed. Code 4 is not defined here.
     */
    public static final int NATIVEADTYPE_SUSHI = 1;
    public static final int NATIVEADTYPE_HIMONO = 2;
    public static final int NATIVEADTYPE_NATIVE = 3;
    public static final int NATIVEADTYPE_SASHIMI = 5;

    /**
     * START is set apart from the three quartile states so the first progress update can fire any
     * quartile.
     */
    private static final int PROGRESS_STATE_START = -10;
    private static final int PROGRESS_STATE_FIRST_QUARTILE = 10;
    private static final int PROGRESS_STATE_MIDPOINT = 20;
    private static final int PROGRESS_STATE_THIRD_QUARTILE = 30;

    protected Context mContext;
    protected String mPublisherId;

    protected String mKeyWord;
    protected Location mLocation;
    protected MNGGender mGender;
    protected String mAge;

    /**
     * Set once the first impression is reported so later triggers return early; consumeAd clears
     * it for the next ad.
     */
    private boolean mSeen;
    /**
     * Checked by createMediaContainer, which may run from an image-load callback after destroy has
     * already cleared the ad.
     */
    private boolean mIsDestroyed;
    private int mNativeAdType;
    /**
     * Bound to the main looper so load and failure callbacks reach the listener on the UI thread.
     */
    private Handler mHandler;
    private RequestThread mRequestThread;

    private ImpressionWebView mImpressionWebView;
    private MNGRequestAdResponse mAdResponse;
    private ViewabilityTracker mImpManager;
    private MNGNativeAdListener mNativeAdListener;
    private NativeAdImpressionListener nativeAdImpressionListener;
    private MAdvertiseNativeMedia mNativeMedia;
    private MNGAdChoiceView mAdChoiceView;

    private boolean mVideoCompleted;
    private Bitmap mScreenShotBitmap;
    /**
     * Last quartile signalled for the current video; checkProgress compares against it so each
     * band is reported only when entering it.
     */
    private int mProgressState = PROGRESS_STATE_START;

    /**
     * Restores only the ad response; context, publisher ID and targeting fields are not written to
     * the parcel.
     */
    public static final Creator<MNGNativeAd> CREATOR = new Creator<MNGNativeAd>() {
        @Override
        public MNGNativeAd createFromParcel(Parcel source) {
            return new MNGNativeAd(source);
        }

        @Override
        public MNGNativeAd[] newArray(int size) {
            return new MNGNativeAd[size];
        }
    };
    /**
     * Container passed to setupViewability; it is the key for every MAdvertiseOMHandler call in
     * this class.
     */
    private View mAdContainer;

    /**
     * Starts as a native-type ad with no impression recorded, and asks AdUtils to load app info
     * from the given context.
     */
    public MNGNativeAd(Context context, String publisherId) {
        mContext = context;
        this.mPublisherId = publisherId;
        mHandler = new Handler(mContext.getMainLooper());
        mNativeAdType = NATIVEADTYPE_NATIVE;
        mSeen = false;
        AdUtils.getInstance().loadAppInfos(mContext);
    }

    public void setNativeAdImpressionListener(NativeAdImpressionListener nativeAdImpressionListener) {
        this.nativeAdImpressionListener = nativeAdImpressionListener;
    }

    /**
     * Bridges the viewability tracker to doImpressionAction, so an impression fires when the
     * tracker asks for one.
     */
    private ViewabilityTracker.ImpressionListener getImpRequestedListener() {
        return new ViewabilityTracker.ImpressionListener() {
            @Override
            public void onImpressionRequested(View view) {
                doImpressionAction();
            }
        };
    }

    @Override
    public void loadAd() {
        fetchAd();
    }

    /**
     * Cancels any request still in flight before starting a new one, so only the newest request's
     * thread stays live.
     */
    private void fetchAd() {
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }

        mRequestThread = new RequestThread(getNativeAdRequest(), createTaskLisntener());
        mRequestThread.start();
    }

    /**
     * On success the response is stored before onMetadataLoaded runs, so the listener sees
     * isAdLoaded true; on failure the stored response is left as it was.
     */
    private RequestThread.RequestThreadListener createTaskLisntener() {
        return new RequestThread.RequestThreadListener() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse adResponse) {
                mAdResponse = adResponse;
                onMetadataLoaded();
            }

            @Override
            public void onTaskFailed(Exception e) {
                notifyLoadAdFailed(e);
            }
        };
    }

    /**
     * Sets the destroyed flag and clears the listener first, so pending posted notifications and
     * late image callbacks do nothing.
     */
    @Override
    public void destroy() {
        mIsDestroyed = true;

        if (mRequestThread != null) {
            mRequestThread.cancel();
        }

        mNativeAdListener = null;
        //OM SDK Session
        MAdvertiseOMHandler.getInstance().stopSessionFor(mAdContainer);

        // Uses the same lock as the impression worker, so cleanup cannot run while an impression
        // is half reported.
        synchronized (this) {
            mAdResponse = null;
            if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
                mScreenShotBitmap.recycle();
                mScreenShotBitmap = null;
            }
            if (mImpressionWebView != null) {
                mImpressionWebView.destroy();
                mImpressionWebView = null;
            }

            if (mImpManager != null) {
                mImpManager.release();
                mImpManager = null;
            }
            mAdContainer = null;
        }
    }

    /**
     * Rebuilds from a parcel: context, publisher ID and targeting stay null and the handler uses
     * the process main looper, so methods that need a context fail until
     * registerViewForInteraction sets one.
     */
    public MNGNativeAd(Parcel source) {
        mAdResponse = source.readParcelable(MNGRequestAdResponse.class.getClassLoader());
        mHandler = new Handler(Looper.getMainLooper());
    }

    public MNGNativeAdListener getNativeAdListener() {
        return mNativeAdListener;
    }

    public void setNativeAdListener(MNGNativeAdListener nativeAdListener) {
        mNativeAdListener = nativeAdListener;
    }

    public boolean isAdLoaded() {
        return mAdResponse != null;
    }

    /**
     * @return Title of the ad or null if no ad has been downloaded yet.
     */
    public String getTitle() {
        if (mAdResponse != null) {
            return mAdResponse.getTitle();
        } else {
            return null;
        }
    }

    /**
     * Get the keywords associated with this ad request
     *
     * @return The keywords
     * @see #setKeyWord(String)
     */
    public String getKeyWord() {
        return mKeyWord;
    }

    /**
     * Sets the keywords
     *
     * @param keyWord
     * @see #getKeyWord()
     */
    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    /**
     * Set the age associated with this ad request
     *
     * @param age The age
     * @see #getAge()
     */
    public void setAge(String age) {
        this.mAge = age;
    }

    /**
     * Get the age associated with this ad request
     *
     * @return The age
     * @see #setAge(String)
     */
    public String getAge() {
        return mAge;
    }

    /**
     * Set the user's gender associated with this ad request
     *
     * @param gender
     * @see #getGender()
     */
    public void setGender(MNGGender gender) {
        this.mGender = gender;
    }

    /**
     * Get the user's gender associated with this ad request
     *
     * @see #setGender(MNGGender)
     * @return The gender
     */
    public MNGGender getGender() {
        return mGender;
    }

    /**
     * Set the user's location associated with this ad request
     *
     * @param location
     * @see #getLocation()
     */
    public void setLocation(Location location) {
        this.mLocation = location;
    }

    /**
     * Get the user's location associated with this ad request
     *
     * @return The location
     * @see #setLocation(Location)
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * @return Description of the ad or null if no ad has been downloaded yet.
     */
    public String getDescription() {
        if (mAdResponse != null) {
            return mAdResponse.getDescription();
        } else {
            return null;
        }
    }

    /**
     * @return Category of the ad or null if no ad has been downloaded yet.
     */
    public String getCategory() {
        if (mAdResponse != null) {
            return mAdResponse.getCategory();
        } else {
            return null;
        }
    }

    /**
     * @return Badge image, or null if it cannot be decoded.
     */
    public Bitmap getBadge() {
        // Decodes the bundled badge drawable again on each call; any exception, including a
        // missing context, yields null.
        try {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.adbadgedark);
        } catch (Exception localException) {
            return null;
        }
    }

    /**
     * Return a boolean that tells whether the app is free or not.
     */
    public boolean isFree() {
        try {
            String price = getPrice();
            if (price == null) return true;
            if (!price.equalsIgnoreCase("FREE")) return false;

        } catch (Exception localException) {
            return false;
        }
        return true;
    }

    /**
     * @return Price string or null if no ad has been downloaded yet.
     */
    public String getPrice() {
        // A missing price or the string "0" is shown as "FREE", so a loaded ad never returns null
        // here.
        if (mAdResponse != null) {
            String price = mAdResponse.getPrice();
            if (price == null || price.equals("0")) {
                price = "FREE";
            }
            return price;
        } else {
            return null;
        }
    }

    /**
     * @return Call to action text or an empty string if no ad has been downloaded yet.
     */
    public String getCallToActionButtonText() {
        // Unlike the other getters, returns an empty string rather than null when nothing is
        // loaded; the loaded text goes through AdUtils.stripQuestionMarks first.
        if (mAdResponse != null) {
            String callToAction = mAdResponse.getCTAText();
            return AdUtils.getInstance().stripQuestionMarks(callToAction);
        } else {
            return "";
        }
    }

    /**
     * @return URL of the icon image for this ad or null if no ad has been
     * downloaded yet.
     */
    public String getIconURL() {
        if (mAdResponse != null) {
            return mAdResponse.getIconURL();
        } else {
            return null;
        }
    }

    /**
     * @return URL to open when the ad is clicked or null if no ad has been
     * downloaded yet.
     */
    public String getUrlClick() {
        // The placeholder takes the numeric type code, so with the default type the token becomes
        // "3", and a type set through setNativeAdType changes the next click URL.
        if (mAdResponse != null) {
            String urlClick = mAdResponse.getUrlClick();
            // Fill the placeholder with the native ad type
            urlClick = urlClick.replace("{mngadspfid}", Integer.toString(mNativeAdType));
            return urlClick;
        } else {
            return null;
        }
    }

    /**
     * @return Array of screenshot URLs of this ad or null if no ad has been
     * downloaded yet.
     */
    public String[] getScreenshotURLs() {
        if (mAdResponse != null) {
            return mAdResponse.getScreenshotURLs();
        } else {
            return null;
        }
    }

    /**
     * @return User rating count or 0 if no ad has been downloaded yet.
     */
    public int getUserRatingCount() {
        if (mAdResponse != null) {
            return mAdResponse.getUserRatingCount();
        } else {
            return 0;
        }
    }

    /**
     * @return Average user rating or 0.0 if no ad has been downloaded yet.
     */
    public double getAverageUserRating() {
        if (mAdResponse != null) {
            return mAdResponse.getAverageUserRating();
        } else {
            return 0.0;
        }
    }

    /**
     * When content is displayed or when using a cell view, you can register the
     * MNGNativeAd instance to the current view for impression monitoring and
     * click interaction. You should do this a single time at content display,
     * and not register again when reusing cells.
     *
     * @param view A {@link android.view.View}, or null using this function.
     */
    public void registerViewForInteraction(View view) {
        if (view != null) {
            mContext = view.getContext();
        }

        synchronized (this) {
            if (mImpManager == null) {
                mImpManager = new ViewabilityTracker(view, mAdResponse, getImpRequestedListener());
                mImpManager.start();
            }

            if (view != null) {
                view.setClickable(true);

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doClickAction(true);
                    }
                });
            }

        }
    }

    /**
     * @param view A {@link android.view.View}, or null using this function.
     **/
    public void recordImpressionAndViewabilityForCrossPlatform(View view) {
        if (view != null) {
            mImpManager = new ViewabilityTracker(view, mAdResponse, getImpRequestedListener());
        }
        doImpressionAction();
    }

    /**
     * @return MNGRequestAdResponse that contains receives data
     */
    public MNGRequestAdResponse getAdResponse() {
        return mAdResponse;
    }

    /**
     * @return Handler for ui threading
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * This function set mAdResponse to null so the same ad is not provided
     * again
     */
    public void consumeAd() {
        mAdResponse = null;
        mSeen = false;
    }

    /**
     * Specifies several types of Native Ad.
     *
     * @param nativeAdType, type of native ad
     * @see #NATIVEADTYPE_SUSHI
     * @see #NATIVEADTYPE_HIMONO
     * @see #NATIVEADTYPE_NATIVE
     * @see #NATIVEADTYPE_SASHIMI
     */
    public void setNativeAdType(int nativeAdType) {
        this.mNativeAdType = nativeAdType;
    }

    /**
     * The mSeen check runs on the caller's thread; the rest runs on a new worker thread holding
     * the instance lock. It saves the ad ID as seen, calls the impression URL, notifies the
     * impression listener on that worker thread, schedules the viewability report for the ad's
     * maximum viewability time, then posts web-view scripts and OM signals to the main thread.
     */
    public void doImpressionAction() {
        if (mSeen) {
            return;
        }

        mSeen = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (MNGNativeAd.this) {
                    if (mAdResponse != null) {
                        MNGAdPreferences pref = new MNGAdPreferences(mContext);
                        // getNativeAdRequest reads this ID back as the excluded ID, so the next
                        // request can skip the ad just shown.
                        pref.addSeenNativeAdId(mAdResponse.getAdId());
                        mAdResponse.callAdImpressionUrl();
                        if (nativeAdImpressionListener != null)
                            nativeAdImpressionListener.onAdImpression();
                        if (mImpManager != null) {
                            mImpManager.scheduleReport(mAdResponse.getMaxViewabilityTime());
                        }

                        // WebView creation and OM signals need the main looper; the posted
                        // runnable reads mAdResponse again when it runs, not while the lock is
                        // held.
                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mImpressionWebView = new ImpressionWebView(mContext);
                                mImpressionWebView.loadScriptImpressions(mAdResponse);
                                // Signals that the ad has loaded before the impression, so the OM
                                // session receives both in that order.
                                MAdvertiseOMHandler.getInstance().signalAdLoaded(mAdContainer);
                                MAdvertiseOMHandler.getInstance().signalImpressionFor(mAdContainer);
                            }
                        });

                    }
                }
            }
        }).start();
    }

    /**
     * Opens the click-through URL for this ad.
     */
    public void doClickAction(boolean doListenerCallback) {
        String urlClick = getUrlClick();
        if (urlClick != null && !urlClick.isEmpty()) {
            MNGUtils.openUrl(urlClick, mAdResponse.getClicktype(),mContext);
        }
        if (mNativeAdListener != null && doListenerCallback) {
            mNativeAdListener.onAdClicked(this);
        }

        if (mAdResponse != null) {
            mAdResponse.callClickTrackers();
        }
    }

    /**
     * Each optional targeting value is added only when set. Video is enabled for every type except
     * HIMONO.
     */
    protected MNGRequestBuilder getNativeAdRequest() {
        MNGAdPreferences pref = new MNGAdPreferences(mContext);
        String excludedId = pref.getSeenNativeAdId();
        MNGRequestBuilder request = new MNGRequestBuilder(mContext, mPublisherId, excludedId);
        // Ad size is the screen size in dp, read from the current context.
        request.setAdSize(MNGUtils.getScreenWidthDP(mContext), MNGUtils.getScreenHeightDP(mContext));
        request.setSCWH();
        request.setRequestType("appsfire-v2-android");
        if (mNativeAdType != NATIVEADTYPE_HIMONO) {
            request.enableVideo();
        }
        if (mKeyWord != null) {
            request.setKeyWord(mKeyWord);
        }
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

        return request;
    }

    protected void onMetadataLoaded() {
        notifyAdLoaded();
    }

    /**
     * The listener is read when the runnable runs, so a destroy that happens before then drops the
     * notification.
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

    protected void notifyLoadAdFailed(final Exception error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNativeAdListener != null) {
                    mNativeAdListener.onError(MNGNativeAd.this, error);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the ad response, which is all the parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAdResponse, 0);
    }

    /**
     * Media is filled only if an ad is already loaded; the listeners are attached in every case,
     * so OM playback signals flow once a video plays.
     */
    public void setMediaView(@NonNull MAdvertiseNativeMedia mediaView) {
        mNativeMedia = mediaView;

        if (mAdResponse != null) {
            mNativeMedia.setupMedia(mAdResponse);
        }
        mNativeMedia.setMediaListener(getMediaListener());
        mNativeMedia.setMediaInfoListener(getMediaInfoListener());
    }

    /**
     * Forwards buffering and volume events to the OM session of the stored container.
     */
    private BlurVideoView.VideoInfoListener getMediaInfoListener() {
        return new BlurVideoView.VideoInfoListener() {
            @Override
            public void videoBufferStart() {
                MAdvertiseOMHandler.getInstance().signalVideoBufferStartFor(mAdContainer);
            }

            @Override
            public void videoBufferEnd() {
                MAdvertiseOMHandler.getInstance().signalVideoBufferEndFor(mAdContainer);
            }

            @Override
            public void volumeChange(float volume) {
                MAdvertiseOMHandler.getInstance().signalVideoVolumeChangeFor(mAdContainer, volume);
            }
        };
    }


    private BlurVideoView.VideoListener getMediaListener() {
        return new BlurVideoView.VideoListener() {

            @Override
            public void videoError() {

            }

            @Override
            public void videoPlay(boolean isAuto) {
                // Reports duration and volume from the media view together with a normal player
                // state at each play.
                MAdvertiseOMHandler.getInstance().signalVideoStartFor(mAdContainer, mNativeMedia.getDuration(), mNativeMedia.getVolume());
                MAdvertiseOMHandler.getInstance().signalPlayerStateChange(mAdContainer, PlayerState.NORMAL);
            }

            @Override
            public void videoPaused() {
                MAdvertiseOMHandler.getInstance().signalVideoPauseFor(mAdContainer);
            }

            @Override
            public void videoResumed() {
                MAdvertiseOMHandler.getInstance().signalVideoResumeFor(mAdContainer);
            }

            @Override
            public void videoCompleted() {
                MAdvertiseOMHandler.getInstance().signalVideoCompleteFor(mAdContainer);
            }

            @Override
            public void videoClicked() {
                MAdvertiseOMHandler.getInstance().signalAdUserInteraction(mAdContainer, InteractionType.INVITATION_ACCEPTED);
            }

            @Override
            public void videoPrepared() {
                MAdvertiseOMHandler.getInstance().signalVideoLoadedFor(mAdContainer, mNativeMedia.isAutoPlay());
            }

            @Override
            public void videoProgress(int value) {
                checkProgress(value);
            }
        };
    }

    /**
     * Zero progress is ignored. The ratio is placed in bands: (0.25, 0.5) first quartile, (0.5,
     * 0.75) midpoint, above 0.75 third quartile. A ratio exactly at 0.25, 0.5 or 0.75 falls in no
     * band.
     */
    private void checkProgress(int value) {
        if (value == 0) return;
        float percentage = value / mNativeMedia.getMediaDuration();
        // For example, ratios 0.3, 0.4, 0.6 fire first quartile once (0.4 finds the state already
        // set), then midpoint once.
        if (percentage > 0.25 && percentage < 0.5 && mProgressState != PROGRESS_STATE_FIRST_QUARTILE) {
            MAdvertiseOMHandler.getInstance().signalVideoFirstQuartileFor(mAdContainer);
            mProgressState = PROGRESS_STATE_FIRST_QUARTILE;
        }

        if (percentage > 0.5 && percentage < 0.75 && mProgressState != PROGRESS_STATE_MIDPOINT) {
            MAdvertiseOMHandler.getInstance().signalVideoMidPointFor(mAdContainer);
            mProgressState = PROGRESS_STATE_MIDPOINT;
        }

        if (percentage > 0.75 && mProgressState != PROGRESS_STATE_THIRD_QUARTILE) {
            MAdvertiseOMHandler.getInstance().signalVideoThirdQuartileFor(mAdContainer);
            mProgressState = PROGRESS_STATE_THIRD_QUARTILE;
        }
    }

    /**
     * Does nothing until an ad is loaded. The wrapper layout is added to the container at once;
     * its image and video children may be added later, when the screenshot callback runs.
     */
    public void setMediaContainer(final ViewGroup container) {
        if (mAdResponse == null) {
            return;
        }

        final RelativeLayout adMediaView = new RelativeLayout(mContext);
        adMediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With no screenshots the media is built at once; otherwise the first screenshot is loaded
        // through the cache, and the media is built whether the load succeeds or fails.
        if (mAdResponse.getScreenshotURLs() == null || mAdResponse.getScreenshotURLs().length == 0) {
            createMediaContainer(adMediaView);
        } else {
            String url = mAdResponse.getScreenshotURLs()[0];
            AdUtils.getInstance().loadCachedImage(mContext, url, new AdUtils.ImageLoadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    // This bitmap is owned by this instance and recycled in destroy; a decode that
                    // fails leaves it null, and only the video part is then built.
                    mScreenShotBitmap = BitmapFactory.decodeFile(filePath);
                    createMediaContainer(adMediaView);
                }

                @Override
                public void onFailure(Exception ex) {
                    createMediaContainer(adMediaView);
                }
            });
        }
        container.addView(adMediaView);
    }

    /**
     * Skips work when the ad is gone or destroyed, because this can run from an image callback
     * after destroy.
     */
    private void createMediaContainer(ViewGroup adMediaView) {
        if (mAdResponse == null || mIsDestroyed) {
            return;
        }
        // The screenshot is added first and the video container after, so the video sits above the
        // image in the layout.
        if (mScreenShotBitmap != null && !mScreenShotBitmap.isRecycled()) {
            AdImageView imageView = new AdImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageBitmap(mScreenShotBitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            adMediaView.addView(imageView);
        }
        if (mAdResponse.isVideoAd()) {
            RelativeLayout container = new RelativeLayout(mContext);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Uses only the first video URL and passes along the ad's autoplay setting and the
            // screenshot bitmap.
            View videoView = AdUtils.createVideoView(mContext, mAdResponse.getVideoURLs()[0], mAdResponse.getAutoplay(), mScreenShotBitmap);
            container.addView(videoView);
            adMediaView.addView(container);
        }
    }

    /**
     * The view is built once and then reused, even if a different context is passed later; with no
     * ad loaded it returns whatever was cached, possibly null.
     */
    public MNGAdChoiceView getAdChoiceView(Context context) {
        if (mAdResponse != null) {
            String imageUrl = mAdResponse.getAdChoiceImageUrl();
            String clickUrl = mAdResponse.getAdChoiceUrl();
            if (mAdChoiceView == null && context != null) {
                mAdChoiceView = new MNGAdChoiceView(context, imageUrl, clickUrl);
            }
        }
        return mAdChoiceView;
    }

    /**
     * Stores the container that keys all later OM calls, then initializes, creates and starts the
     * session in that order. It returns early, without storing the container, when no ad is
     * loaded.
     */
    public void setupViewability(@NonNull View adContainer) {
        if (mAdResponse == null) {
            return;
        }

        mAdContainer = adContainer;
        // Stays an empty string when the container has no context; otherwise it holds the OM
        // script read for the ad.
        String mScripts = "";
        if (adContainer != null && adContainer.getContext() != null) {
            mScripts = VastView.readOmScript(adContainer.getContext(), mAdResponse.getOmScript());
        }
        // Counts as video for a plain video ad, or for a native VAST ad that has a VAST
        // configuration.
        boolean isVideo = mAdResponse.isVideoAd() || (mAdResponse.hasNativeVast() && mAdResponse.getVastConfiguration() != null);

        MAdvertiseOMHandler.getInstance().initializeWithoutAdResponseFor(mAdContainer, isVideo, mScripts, mAdResponse.getOMVerificationScriptURL(), mAdResponse.getOMVendorKey(), mAdResponse.getOMVerificationParams(), mAdResponse.getContentUrl(), true);
        MAdvertiseOMHandler.getInstance().createSession(mAdContainer);
        MAdvertiseOMHandler.getInstance().startSessionFor(mAdContainer);
    }
}
