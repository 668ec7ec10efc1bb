package com.soltebex.sdk.appsfire;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.appsfire.listener.AdLoadListener;
import com.soltebex.sdk.appsfire.listener.AdStateListener;
import com.soltebex.sdk.listener.MNGNativeAdListener;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.util.Gender;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Use SashimiAdView to display standalone sponsored campaigns messages into your apps
 */
public class SashimiAdView extends FrameLayout {

    /**
     * Our native ad the ad view bind on when ad has been load
     */
    MNGSashimiAdDisplayable sashimiAd;

    /**
     * Previous native ad, destroyed once a new ad is bound
     */
    private MNGSashimiAdDisplayable pendingAd;

    /**
     * The view of the sashimi ad when it has been load
     */
    private NativeAdWrapper currentAdView;

    /**
     * Keep current context
     */
    Context context;

    /**
     *  Size of the desired ad in dp
     */
    private MNGAdSize adSize;

    /**
     * the background color to use for the view
     */
    private int backgroundColor = Color.WHITE;

    /**
     * Listener notified when the ad loads, fails or is clicked.
     */
    AdLoadListener            listener;

    /**
     * True once load has been called.
     */
    private boolean loadRequested;

    /**
     * False if has yet to call the ad load listener with onAdLoaded, true after it occurs.
     */
    private boolean adLoaded;

    /**
     * The placement id to load ad and register impression.
     */
    String placementId;

    /**
     * See #setRefreshAutomatically.
     */
    private boolean refreshAutomatically = true;

    /**
     * Interval in seconds to refresh ad.
     */
    private int refreshIntervalSeconds = 45;

    /**
     * Timer controlling refresh rate
     */
    private Timer refreshTimer;
    
    /**
     * The keyword used to refine targeting
     */
    String keyword;

    /**
     * The gender used to refine targeting
     */
    Gender gender;

    /**
     * The age used to refine targeting
     */
    String age;

    /**
     * The location used to refine targeting
     */
    Location location;

    /**
     * C'tor.
     *
     * @param context the context to display the view
     * @param size    the size of the ad
     */
    public SashimiAdView(Context context, MNGAdSize size) {
        super(context);

        this.context  = context;
        adSize        = size;

        this.sashimiAd = null;
        this.pendingAd = null;
        this.listener  = null;

        int width = (int)SdkUtils.dpToPx(adSize.getWidth(), this.context);
        int height = (int)SdkUtils.dpToPx(adSize.getHeight(), this.context);
        if(adSize.getWidth() == -1){
                width =  ViewGroup.LayoutParams.MATCH_PARENT;
        }
        FrameLayout.LayoutParams bannerLayout = new FrameLayout.LayoutParams(width, height);
        this.setLayoutParams(bannerLayout);
    }

    /**
     * Binds ad view
     * @param nativeAd ad to bind on view
     */
    private void bindNativeAd(MNGNativeAd nativeAd){
        if(currentAdView != null){
            this.removeView(currentAdView.getAdView());
            currentAdView.destroy();
            currentAdView = null;
        }

        if(pendingAd != null){
            pendingAd.destroy();
            pendingAd = null;
        }

        currentAdView = sashimiAd.createMinimalBarAd(adSize);

        currentAdView.setListener(new AdStateListener() {
            @Override
            public void onAdLoaded(NativeAdWrapper bannerAdWrapper) {
                adLoaded = true;
                if(listener != null){
                    listener.onAdReady(SashimiAdView.this);
                }
                int width = (int)SdkUtils.dpToPx(adSize.getWidth(), context);
                int height = (int)SdkUtils.dpToPx(adSize.getHeight(), context);
                if(adSize.getWidth() == -1){
                    width =  ViewGroup.LayoutParams.MATCH_PARENT;
                }
                FrameLayout.LayoutParams bannerLayout = new FrameLayout.LayoutParams( width, height);
                addView(currentAdView.getAdView(),bannerLayout);

                scheduleRefresh();
            }

            @Override
            public void onAdClicked(NativeAdWrapper bannerAdWrapper) {
                if(listener != null){
                    listener.onAdClicked(SashimiAdView.this);
                }
            }
        });
    }

    /**
     * Set the AD listener.  See {@link com.soltebex.sdk.appsfire.listener.AdLoadListener}.
     * <p>Setting a new listener will clear and set any previous listener</p>
     *
     * @param listener the new listener to set, or null to not set.
     */
    public void setHimonoListener(AdLoadListener listener){
        this.listener = listener;
    }

    /**
     * Retrieves the background color of the view.
     *
     * @return an integer value representing the color.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Automatically refresh the ad when it gets time to do so.
     * Default is true.
     */
    public void setRefreshAutomatically(boolean shouldRefresh){
        if( refreshAutomatically != shouldRefresh ){
            refreshAutomatically = shouldRefresh;
            if( shouldRefresh ){
                scheduleRefresh();
            } else {
                cancelRefresh();
            }
        }
    }

    /**
     * Call this when your view is visible to the user and needs a new ad.
     *
     * @param placementId Your placement key on dashboard
     */
    public void load(String placementId) {
        this.placementId = placementId;
        loadRequested    = true;
        if(pendingAd != null){
            pendingAd.destroy();
            pendingAd = null;
        }
        pendingAd = sashimiAd;

        Activity activity = (Activity)context;
        activity.runOnUiThread(new LoadAdTask(this));
    }

    /**
     * Inform the banner that it's no longer visible to the user and will be removed.
     * Note: you MUST call this on the UI thread.
     */
    public void release(){
        cancelRefresh();
        if(currentAdView != null) {
            if(currentAdView.getAdView() != null) {
                this.removeView(currentAdView.getAdView());
            }
            currentAdView.destroy();
            currentAdView = null;
        }
        if(sashimiAd != null) {
            sashimiAd.destroy();
        }
    }

    /**
     * If the banner ready to refresh, start a timer to refresh it at a specific time.
     */
    void scheduleRefresh(){
        if(loadRequested && refreshAutomatically ){
            cancelRefresh();
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(), refreshIntervalSeconds *1000);
        }
    }

    /**
     * If this banner is currently scheduled to refresh, cancel that operation
     */
    void cancelRefresh(){
        if(refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        if(currentAdView != null && refreshAutomatically ){
            scheduleRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelRefresh();
        super.onDetachedFromWindow();
    }
    
    /**
     * Defines key word for contextual targeting
     * @param keyWord
     */
    public void setKeyWord(String keyWord) {
        this.keyword = keyWord;
    }

    /**
     * Defines gender
     * @param gender
     */
    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Defines location
     * @param location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Defines age
     * @param age
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Gets defined age for targeting
     * @return age
     */
    public String getAge() {
        return age;
    }

    /**
     * Gets defined gender for targeting
     * @return gender
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * Gets defined location for targeting
     * @return location
     */
    public Location getLocation() {
        return location;
    }

    //Reloads the ad when the refresh timer fires
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // load on the UI thread, which owns the ad views it destroys
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load(placementId);
                }
            });
        }
    }

    //Used to load Ad
    class LoadAdTask implements Runnable{

        final SashimiAdView adView;

        LoadAdTask(SashimiAdView view){
            adView = view;
        }

        @Override
        public void run() {

            adView.sashimiAd = new MNGSashimiAdDisplayable(adView.context, adView.placementId);
            adView.sashimiAd.setNativeAdType(2);
            adView.sashimiAd.setNativeAdListener(new SashimiNativeAdListener(this));

            if (adView.keyword != null) {
                adView.sashimiAd.setKeyWord(adView.keyword);
            }
            if(adView.gender != null) {
                adView.sashimiAd.setGender(adView.gender);
            }
            if (adView.location != null){
                adView.sashimiAd.setLocation(adView.location);
            }
            if(adView.age != null){
                adView.sashimiAd.setAge(adView.age);
            }

            adView.sashimiAd.loadAd();
        }

        //Binds the loaded ad and reports load errors
        class SashimiNativeAdListener implements MNGNativeAdListener{
            final LoadAdTask task;

            SashimiNativeAdListener(LoadAdTask task){
                this.task = task;
            }

            @Override
            public void onAdLoaded(MNGNativeAd ad) {
                task.adView.bindNativeAd(ad);
            }

            @Override
            public void onError(MNGNativeAd ad, Exception exception) {
                if(task.adView.listener != null) {
                    task.adView.listener.onAdFailed(task.adView, exception);
                }
            }

            @Override
            public void onAdClicked(MNGNativeAd ad) {
                 // Not handled here

            }
        }
    }
}
