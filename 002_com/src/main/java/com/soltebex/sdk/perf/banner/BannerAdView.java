/*
 * Banner ad container that requests an ad, builds an AdContentView from the response on the main
 * thread, and sizes itself to the ad. Every app-listener callback is posted to a main-looper
 * handler. After each success or failure, while the window is visible, a one-shot Timer schedules
 * the next request after the response's refresh delay. Refreshed loads pass isRefresh, which keeps
 * errors and load notices quiet. Window visibility and screen-off or unlock broadcasts cancel and
 * restart that timer, and destroy() releases the content, request, timer and impression web view.
 */
package com.soltebex.sdk.perf.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.adview.BaseAdView;
import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BannerAdView extends BaseAdView implements MNGAd {
    /**
     * Set by ImpressionTask on the main thread after an impression; destroy() tears it down.
     */
    ImpressionWebView webView;
    private  AdContentView contentView;
    private  boolean isWindowVisible;
    /**
     * Package-visible so ImpressionListener and ImpressionTask can read the current response. It
     * is replaced on every successful request and nulled by destroy().
     */
    MNGRequestAdResponse adResponse;
    private MNGAdListener adListener;
    private Timer refreshTimer;
    Context context;

    /**
     * Bound to the context's main looper. Timer callbacks run on the Timer's own thread, so all
     * view and listener work is posted through this handler.
     */
    Handler handler2;

    private MNGAdSize adSize2;
    public BannerAdView(final Context context, String adUnitId, MNGAdSize size) {
        super(context, adUnitId, size);
        this.context = context;
        adSize2 = size;
        handler2 = new Handler(context.getMainLooper());
    }

    @Override
    public void loadAd() {
        requestBanner(false);
    }

    /**
     * Cancels any pending request before starting a new one. isRefresh travels through the
     * callback to decide whether errors are reported and to mute the new content's load callbacks.
     */
    private void requestBanner(boolean isRefresh) {
        if (request != null) {
            request.cancel();
        }
        request = new AdRequestThread(getBannerRequest(), createResponseCallback(isRefresh));
        request.start();
    }

    private MNGRequestBuilder getBannerRequest() {
        AdIdProvider provider        = new AdIdProvider(getContext());
        String advertisingId         = provider.getBannerAdvertisingId();
        MNGRequestBuilder request = new MNGRequestBuilder(getContext(), adUnitId, advertisingId);
        if (location != null) {
            request.setLatitude(location.getLatitude());
            request.setLongitude(location.getLongitude());
        }
        if (gender != null) {
            request.setGender(gender);
        }
        if (age != null) {
            request.setAge(age);
        }
        if (zip != null) {
            request.setZip(zip);
        }
        if (adSize2 != null) {
            request.setSize(adSize2.getWidth(), adSize2.getHeight());
        }
        if (keyWords != null) {
            request.setKeywords(keyWords);
        }
        // Slots of at least 267x150 get the extra request options
        if (adSize2 != null && adSize2.getWidth() >= 267  && adSize2.getHeight() >= 150) {
            // For example, 300x250 passes both checks, while 320x50 fails on height and is
            // requested without them.
            request.enableVideo();
            request.enableRichMedia();
        }
        request.markAsBanner();
        return request;
    }

    /**
     * Bridges AdContentView events to the app listener, with this banner as the ad. A click also
     * fires the response's click tracking.
     */
    private MNGAdListener createListener() {
        return new MNGAdListener() {
            @Override
            public void onError(MNGAd mngAd, Exception error) {
                notifyError(error);
            }

            @Override
            public void onAdLoaded(MNGAd mngAd) {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() { }

            @Override
            public void onAdClicked(MNGAd mngAd) {
                notifyAdClicked();
                if (adResponse != null) {
                    adResponse.trackClick();
                }
            }

            @Override
            public void onAdShownVpaid() { }

            @Override
            public void notfiyAdCompleted(MNGAd mngAd) { }

        };
    }

    /**
     * After either outcome, the refresh timer is restarted only while the window is visible;
     * otherwise onWindowVisibilityChanged restarts it later. A failed refresh is not reported, so
     * the app hears only about a failure of a loadAd request.
     */
    private AdRequestThread.AdRequestListener createResponseCallback(final boolean isRefresh) {
        return new AdRequestThread.AdRequestListener() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse response) {
                adResponse = response;
                showBanner(isRefresh);
                if (isWindowVisible) {
                    restartRefresh();
                }
            }

            @Override
            public void onTaskFailed(Exception exception) {
                if (!isRefresh) {
                    notifyError(exception);
                }
                if (isWindowVisible) {
                    restartRefresh();
                }
            }

        };
    }

    /**
     * On the main thread, the previous content view is released before the new one is built, and
     * the banner's own layout params are resized before the child is added. adResponse is read
     * when the runnable runs, so if destroy() nulls it first, nothing is built.
     */
    private void showBanner(final boolean isRefresh) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if (adResponse != null) {
                    if (contentView != null) {
                        contentView.release();
                    }
                    contentView = new AdContentView(getContext(), adResponse, createListener(), isRefresh, createImpressionListener());
                    contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    updateLayoutSize();
                    addView(contentView);
                }
            }
        });
    }
    //  -- Size of the banner
    private void updateLayoutSize() {
        // Reuses the existing layout params when present, so the parent's params type is kept and
        // only width and height change.
        int width  = getBannerWidth();
        int height = getBannerHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }

        setLayoutParams(params);
    }
    /**
     * A zero height from the response means filling the parent. For example, 0 gives MATCH_PARENT,
     * while 250 is converted from dp by dpToPx and truncated to int.
     */
    private int getBannerHeight() {
        int height = adResponse.getAdHeight();
        return (height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) SdkUtils.dpToPx(height, getContext()));
    }
    private int getBannerWidth() {
        int width = adResponse.getAdWidth();
        return (width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) SdkUtils.dpToPx(width, getContext()));
    }
    //  -- Sizes

    //  -- Listener
    private void notifyError(final Exception error) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(BannerAdView.this, error);
                }
            }
        });
    }

    private void notifyAdLoaded() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(BannerAdView.this);
                }
            }
        });
    }

    private void notifyAdClicked() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClicked(BannerAdView.this);
                }
            }
        });
    }
    //  -- Listener

    //  -- Refresh
    private void scheduleRefresh() {
        // A refresh delay of zero or less disables refresh. The delay goes to Timer.schedule, so
        // it is taken in milliseconds. Each call creates a new Timer, which is why callers cancel
        // the old one first.
        if (adResponse != null && adResponse.getRefreshDelay() > 0) {
            int delay                    = adResponse.getRefreshDelay();
            BannerAdView.RefreshTask task =  new BannerAdView.RefreshTask(this);
            refreshTimer                 =  new Timer();
            refreshTimer.schedule(task, delay);
        }
    }

    /**
     * Runs on the Timer's background thread and starts a request with isRefresh true.
     */
    private class RefreshTask extends TimerTask {
        private final BannerAdView owner;
        RefreshTask(BannerAdView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.requestBanner(true);
        }
    }

    /**
     * Swallows the exception unregisterReceiver throws when the receiver is not registered.
     */
    private void unregisterScreenReceiver() {
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * A new receiver is created on each attach. Screen off stops the refresh timer and user
     * present restarts it, both only while the window is visible.
     */
    private void registerScreenReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (isWindowVisible) {
                        cancelRefresh();
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    if (isWindowVisible) {
                        restartRefresh();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(receiver, filter);
    }


    /**
     * Drops the current timer before scheduling, so the field holds at most one pending refresh.
     */
    private void restartRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        scheduleRefresh();
    }

    private void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void destroy() {
        if (contentView != null) {
            contentView.release();
            contentView = null;
        }
        if (request != null) {
            request.cancel();
        }
        cancelRefresh();
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if(webView != null){
            webView.destroy();
            webView = null;
        }
        adListener = null;
        adResponse = null;
    }
    //  -- Refresh

    //  -- Getters
    public int getPreferredHeight(){
        // Returns the raw dp height, not pixels. It needs a loaded response, since adResponse is
        // null before the first success and after destroy().
        return adResponse.getAdHeight();
    }

    public MNGRequestAdResponse getAdResponse() {
        return adResponse;
    }
    //  -- Getters


    //  -- Methods to manage View refresh on Broadcast event
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerScreenReceiver();
    }

    @Override protected void onDetachedFromWindow() {
        unregisterScreenReceiver();
        super.onDetachedFromWindow();
    }

    /**
     * Becoming visible restarts the timer at once from the current response. Any other visibility
     * stops it, so refresh runs only while the window is shown.
     */
    @Override protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            isWindowVisible = true;
            restartRefresh();
        } else {
            isWindowVisible = false;
            cancelRefresh();
        }
    }
    //  -- Methods to manage View refresh on Broadcast event


    //  -- Listener setter and getter
    public MNGAdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(MNGAdListener adListener) {
        this.adListener = adListener;
    }
    //  -- Listener setter and getter

    private NativeAdView2.ReadyListener createImpressionListener() {
        // Each content view gets its own ImpressionListener tied to this banner.
        return new ImpressionListener(this);
    }


}
