/*
 * Shows one interstitial ad as a full-screen layout inside the activity that creates it. The
 * constructor stores the response, listener, web settings, config and event handler, then posts
 * renderAd to the main looper. renderAd builds one child view chosen from the response (web,
 * video, HTML, content or native), fills the layout with it and overlays an ad-choice badge. Child
 * callbacks go through the notify helpers, which forward to the listener with null arguments and
 * do nothing once the listener is null. release clears the listener, destroys the child that was
 * built and detaches this layout from its parent.
 */
package com.soltebex.sdk.perf.interstitial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.perf.config.AdConfig;
import com.soltebex.sdk.perf.content.AdContentView;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.nativeview.NativeAdView;
import com.soltebex.sdk.perf.nativeview.NativeEventHandler;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdChoicePosition;
import com.soltebex.sdk.perf.util.AdType;
import com.soltebex.sdk.perf.util.LayoutUtils;
import com.soltebex.sdk.perf.util.PlacementType;
import com.soltebex.sdk.perf.display.VideoAdView;
import com.soltebex.sdk.perf.view.HtmlAdView;
import com.soltebex.sdk.perf.web.AdWebView;

/**
 * Layout that hosts the ad; the activity passed in is its context and is finished when a web ad
 * asks to close.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InterstitialAdView extends RelativeLayout {

    /**
     * renderAd sets at most one of these five child fields, and release destroys the first
     * non-null one it finds.
     */
    private HtmlAdView htmlView;
    private AdWebView webView;
    private VideoAdView videoView;
    private AdContentView contentView;
    private NativeAdView nativeView;
    /**
     * Set to null by release, which is why every notify helper checks it first.
     */
    private MNGAdListener listener;
    private MNGRequestAdResponse adResponse;
    private Context context;
    private NativeEventHandler eventHandler;
    private final AdConfig config;
    private AdWebView.WebSettings webSettings;

    /**
     * Rendering is posted rather than run here, so no child exists when the constructor returns,
     * and a null response is reported as an error only when the posted task runs.
     */
    public InterstitialAdView(MNGInterstitialAdActivity mngInterstitialAdActivity, MNGRequestAdResponse response, MNGAdListener listener, AdWebView.WebSettings webSettings, AdConfig config, NativeEventHandler eventHandler) {
        super(mngInterstitialAdActivity);
        this.context = mngInterstitialAdActivity;
        this.listener = listener;
        this.eventHandler = eventHandler;
        this.webSettings = webSettings;
        this.config = config;
        adResponse = response;
        // the ad view is built on the main thread
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                renderAd();
            }
        });
    }

    /**
     * Picks the child in this order: non-native rich media gives AdWebView; otherwise AdType.VIDEO
     * gives VideoAdView; any other non-native response gives HtmlAdView. For native ads, the
     * settings' isNativeView flag picks NativeAdView when true and AdContentView when false.
     */
    private void renderAd(){
        if (adResponse !=null){
            this.setBackgroundColor(adResponse.getBackgroundColor());

            LayoutParams adViewLayoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if(!adResponse.isNativeAd()){
                // Rich media is tested before the type, so a rich media response of type VIDEO
                // still gets the web view.
                if( adResponse.isRichMedia()){
                    webView = new AdWebView( getContext(), adResponse, config,createWebListener(), webSettings, PlacementType.INTERSTITIAL);
                    this.addView(webView , adViewLayoutParams);
                }else if(adResponse.getAdType() == AdType.VIDEO){
                    videoView = new VideoAdView(getContext(),adResponse,createVideoListener());
                    this.addView(videoView , adViewLayoutParams);
                } else {
                    htmlView = new HtmlAdView(getContext(),adResponse,config,createHtmlListener());
                    this.addView(htmlView , adViewLayoutParams);
                }
            }else {
                if(!adResponse.getNativeAd().getSettings().isNativeView()){
                    contentView = new AdContentView(getContext(),adResponse, createContentListener());
                    this.addView(contentView , adViewLayoutParams);
                }else {
                    // NativeAdView receives the listener itself instead of a wrapper, so its
                    // events skip the notify helpers.
                    nativeView = new NativeAdView(getContext(),adResponse,eventHandler,listener, config);
                    this.addView(nativeView,adViewLayoutParams);
                }
            }

            // Added after the ad so that RelativeLayout draws the badge above it.
            addAdChoiceView();

        }else {
            notifyError("Ad Response is Null");
        }
    }

    /**
     * Both onAdClicked and onActionClicked report a click; an exception is reduced to its toString
     * text and then wrapped in a new Exception by notifyError.
     */
    private AdContentView.Listener createContentListener() {
        return new AdContentView.Listener() {
            @Override
            public void onError(Exception exception) {
                notifyError(exception.toString());
            }

            @Override
            public void onCompleted() {
                notifyAdCompleted();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();

            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onActionClicked() {
                notifyAdClicked();

            }
        };
    }


    /**
     * onAdShown is left empty here, so HTML ads never report a shown event; this is the only
     * difference from the video listener.
     */
    private HtmlAdView.Listener createHtmlListener() {
        return new HtmlAdView.Listener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdError(String errorCode) {
                notifyError(errorCode);
            }


            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdCompleted() {
                notifyAdCompleted();
            }
        };
    }

    /**
     * Same interface as the HTML listener, but onAdShown is forwarded to the listener.
     */
    private HtmlAdView.Listener createVideoListener() {
        return new HtmlAdView.Listener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdError(String errorCode) {
                notifyError(errorCode);
            }


            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdCompleted() {
                notifyAdCompleted();
            }
        };
    }

    /**
     * Click, open and expand are all reported as a click; close finishes the activity and sends no
     * event to the listener.
     */
    private AdWebView.Listener createWebListener() {
        return new AdWebView.Listener() {
            @Override
            public void onClicked() {
                notifyAdClicked();
            }

            @Override
            public void onLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onError(String errorCode) {
                notifyError(errorCode);
            }

            @Override
            public void onOpened() {
                notifyAdClicked();
            }

            @Override
            public void onClose() {
                closeActivity();
            }

            @Override
            public void onExpanded() {
                notifyAdClicked();
            }

        };
    }

    /**
     * Each notify helper passes null where the listener API takes an ad argument.
     */
    private void notifyAdClicked(){
        if(listener != null) {
            listener.onAdClicked(null);
        }
    }
    private void notifyAdLoaded() {
        if(listener != null) {
            listener.onAdLoaded(null);
        }
    }

    private void notifyAdCompleted() {
        if(listener != null) {
            listener.notfiyAdCompleted(null);
        }
    }

    /**
     * The message becomes a new Exception created here, so its stack trace points at this helper
     * and not at the child view.
     */
    private void notifyError(String error){
        if(listener != null) {
            listener.onError(null,new Exception(error));
        }
    }

    private void notifyAdShown() {
        if(listener != null) {
            listener.onAdShown();
        }
    }


    /**
     * The cast holds because the constructor passes the activity to super, making it this view's
     * context.
     */
    private void closeActivity(){
        ((MNGInterstitialAdActivity) this.getContext()).finish();
    }

    /**
     * Adds the badge only when the ad-choice URL is non-null and non-empty. A null icon URL
     * reaches the view as null, and a missing position falls back to BOTTOMRIGHT.
     */
    private void addAdChoiceView(){
        if(adResponse !=null && adResponse.getAdChoiceUrl() != null && !adResponse.getAdChoiceUrl().isEmpty()){
            MNGAdChoiceView adChoiceView;
            if(adResponse.getAdChoiceIconUrl() != null){
                adChoiceView = new MNGAdChoiceView(context,adResponse.getAdChoiceUrl(), adResponse.getAdChoiceIconUrl());
            }else{
                adChoiceView = new MNGAdChoiceView(context,adResponse.getAdChoiceUrl(),null);
            }

            if(adResponse.getAdChoicePosition() != null){
                this.addView(adChoiceView, LayoutUtils.positionLayoutParams(adResponse.getAdChoicePosition()));
            }else {
                this.addView(adChoiceView, LayoutUtils.positionLayoutParams(AdChoicePosition.BOTTOMRIGHT));
            }
        }
    }

    /**
     * The listener is cleared first, so events raised while the child is destroyed reach no
     * client. The else-if chain destroys only one child, which matches renderAd building only one.
     */
    public void release() {
        listener = null;
        if(webView!=null ){
            webView.destroy();
            webView = null;
        }else if(htmlView!=null){
            htmlView.destroy();
            htmlView = null;
        }else if(contentView!=null){
            contentView.destroy();
            contentView = null;
        }else if(nativeView != null){
            nativeView.destroy();
            nativeView = null;
        }else if(videoView != null){
            videoView.destroy();
            videoView = null;
        }
        // Removes this layout from its parent so that the hierarchy no longer holds it.
        if(this.getParent() !=null && this.getParent() instanceof  ViewGroup){
            ((ViewGroup)this.getParent()).removeView(this);
        }
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }
}
