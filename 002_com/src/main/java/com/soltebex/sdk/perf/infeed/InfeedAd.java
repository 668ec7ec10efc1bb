/*
 * Loads and shows an infeed ad. loadAd starts a background request thread built from the targeting
 * and size fields of the base view. On success, a ParallaxInfeedView is created for the response
 * and added as a child. That view's callbacks are relayed to the registered MNGInfeedListener,
 * each one posted to the base view's handler. The response field is shared with
 * InfeedViewabilityHandler and ViewabilityRunnable, which record the impression and create the
 * renderer once the view reports ready. destroy tears down the child view, the request, the
 * renderer and the listener.
 */
package com.soltebex.sdk.perf.infeed;

import android.content.Context;
import android.view.ViewGroup;

import com.soltebex.sdk.perf.adview.BaseAdView;
import com.soltebex.sdk.perf.adview.NativeAdView2;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGInfeedListener;
import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.util.SdkUtils;

/**
 *
 * Creates an infeed ad.
 */
public class InfeedAd extends BaseAdView implements MNGAd {

    /**
     * Package-private so the viewability helpers in this package can read it; it is null before
     * the first successful request and after destroy.
     */
    MNGRequestAdResponse adResponse;
    Context context;
    /**
     * Assigned by ViewabilityRunnable after the view is ready, and destroyed and cleared in
     * destroy.
     */
    ImpressionWebView renderer;
    private MNGInfeedListener infeedListener;
    private ParallaxInfeedView adView;

    public InfeedAd(Context context, String adUnitId, int width, int height) {
        super(context, adUnitId, width, height);
        this.context = context;
    }

    /**
     * Starts the request.
     */
    private void startRequest() {
        // Cancels any earlier request so that a repeated loadAd replaces it instead of running
        // alongside it.
        if (request != null) {
            request.cancel();
        }

        request = new AdRequestThread(getInfeedRequest(), createRequestCallback());
        request.start();
    }

    /**
     * Creates the request needed for the request thread. Adds the size, enables infeed capability
     * and sets screen size. It also adds the VAST and video capabilities when the size is large enough.
     */
    private MNGRequestBuilder getInfeedRequest() {
        String appId = new AdIdProvider(getContext()).getAdId();
        MNGRequestBuilder builder = new MNGRequestBuilder(getContext(), adUnitId, appId);

        if (location != null) {
            builder.setLatitude(location.getLatitude());
            builder.setLongitude(location.getLongitude());
        }

        if (gender != null) {
            builder.setGender(gender);
        }

        if (age != null) {
            builder.setAge(age);
        }

        if (zip != null) {
            builder.setZip(zip);
        }

        builder.setSize(width, height);
        builder.computeScreenSize();

        builder.enableInfeed();
        builder.enableParallax();

        // VAST and video are enabled only when both width and height are strictly greater than the
        // values SdkUtils.pxToDp returns for 267 and 150; a size equal to either threshold stays
        // without video.
        if (width > SdkUtils.pxToDp(267.0F, getContext()) && height > SdkUtils.pxToDp(150.0F, getContext())) {
            builder.enableVast();
            builder.enableVideo();
        }

        return builder;
    }

    private AdRequestThread.AdRequestListener createRequestCallback() {
        return new AdRequestThread.AdRequestListener() {
            @Override
            public void onTaskSucceed(MNGRequestAdResponse adResponse) {
                // Stored before showAd runs, because the posted runnable reads this field later on
                // the handler thread.
                InfeedAd.this.adResponse = adResponse;

                showAd();
            }

            @Override
            public void onTaskFailed(Exception e) {
                notifyFailed(e);
            }
        };
    }

    /**
     * Creates the infeedView from the adResponse.
     */
    private void showAd() {
        // The view work is posted to the base view's handler. Any previous adView is released
        // before the new one is added, so reloading does not stack ad views.
        super.handler.post(new Runnable() {

            @Override
            public void run() {
                if (adResponse != null) {
                    if (adView != null) {
                        adView.release();
                    }

                    adView = new ParallaxInfeedView(getContext(), adResponse, createInfeedListener(), createViewabilityListener());
                    addView(adView);
                }
            }
        });
    }

    private MNGInfeedListener createInfeedListener() {
        return new MNGInfeedListener() {
            @Override
            public void onInfeedLoaded(MNGAd infeed) {
                notifyLoaded();
            }

            @Override
            public void onInfeedFailed(MNGAd infeed, Exception e) {
                notifyFailed(e);
            }

            @Override
            public void onInfeedError(MNGAd infeed, Exception e) {
                notifyError(e);
            }

            @Override
            public void onInfeedClicked(MNGAd infeed) {
                notifyClicked();
            }
        };
    }

    private void notifyFailed(final Exception e) {
        super.handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is checked when the runnable runs, not when it is posted, so
                // callbacks still queued after destroy clears the listener are dropped.
                if (infeedListener != null)
                    infeedListener.onInfeedFailed(InfeedAd.this, e);
            }
        });
    }

    private void notifyLoaded() {
        super.handler.post(new Runnable() {
            @Override
            public void run() {
                if (infeedListener != null)
                    infeedListener.onInfeedLoaded(InfeedAd.this);
            }
        });
    }

    private void notifyClicked() {
        super.handler.post(new Runnable() {
            @Override
            public void run() {
                if (infeedListener != null)
                    infeedListener.onInfeedClicked(InfeedAd.this);

                // The click is tracked on the response after the listener has been told.
                if (adResponse != null) {
                    adResponse.trackClick();
                }
            }
        });
    }

    private void notifyError(final Exception error) {
        super.handler.post(new Runnable() {
            @Override
            public void run() {
                if (infeedListener != null)
                    infeedListener.onInfeedError(InfeedAd.this, error);
            }
        });
    }

    private NativeAdView2.ReadyListener createViewabilityListener() {
        return new InfeedViewabilityHandler(this);
    }

    @Override
    public void loadAd() {
        startRequest();
    }

    public MNGRequestAdResponse getAdResponse() {
        return adResponse;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.release();
            adView = null;
        }

        if (request != null) {
            request.cancel();
        }

        // Detaches this view from its parent so the host layout no longer holds it.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }

        // The listener and response are cleared last; handler callbacks still pending then find
        // them null and do nothing.
        infeedListener = null;
        adResponse = null;

    }

    public MNGInfeedListener getInfeedListener() {
        return infeedListener;
    }

    public void setInfeedListener(MNGInfeedListener infeedListener) {
        this.infeedListener = infeedListener;
    }

    public int getPreferredHeight() {
        // Returns 0 before any response arrives or after destroy.
        return adResponse != null ? adResponse.getPreferredHeight() : 0;
    }
}
