/*
 * Base layout for native ads. It starts a ViewabilityTracker on itself when it is constructed.
 * When the tracker requests an impression, it signals OMID and hands the tracker to the
 * ReadyListener. release detaches the view from its parent and releases the tracker, and
 * subclasses can add an AdChoice badge placed by the response's position.
 */
package com.soltebex.sdk.perf.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.perf.viewability.OmidManager;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

public abstract class NativeAdView2 extends RelativeLayout {

    private MNGRequestAdResponse adResponse;

    private ReadyListener readyListener;

    private ViewabilityTracker viewability;

    public NativeAdView2(Context context,
                         MNGRequestAdResponse adResponse,
                         ReadyListener readyListener) {
        super(context);

        this.adResponse = adResponse;
        this.readyListener = readyListener;

        // Tracking starts in this constructor, before any subclass constructor body has added
        // content.
        viewability = new ViewabilityTracker(this, adResponse,
                getImpRequestedListener());
        viewability.start();
    }

    private ViewabilityTracker.ImpressionListener getImpRequestedListener() {
        return new ViewabilityTracker.ImpressionListener() {
            @Override
            public void onImpressionRequested(View view) {
                notifyImpression();
            }
        };
    }

    private void notifyImpression() {
        OmidManager.getInstance().signalImpression(this);

        // The listener is optional, but the OMID impression signal is sent either way.
        if (readyListener != null) {
            readyListener.onReady(viewability);
        }
    }

    public void release() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        viewability.release();
    }

    protected void addAdChoiceView() {
        // The badge is added only when the AdChoice image URL is non-null and non-empty. Its
        // layout params come from the response's AdChoice position.
        if (adResponse != null && adResponse.getAdChoiceImageUrl() != null && !adResponse.getAdChoiceImageUrl().isEmpty()) {
            MNGAdChoiceView adchoiceView = new MNGAdChoiceView(getContext(),
                    adResponse.getAdChoiceImageUrl(), adResponse.getAdChoiceUrl());
            LayoutParams params = MNGUtils.createLayoutParams(adResponse.getAdChoicePosition());
            addView(adchoiceView, params);
        }
    }

    /**
     * Receives the started tracker once an impression has been requested for this view.
     */
    public interface ReadyListener {
        void onReady(ViewabilityTracker viewability);
    }
}
