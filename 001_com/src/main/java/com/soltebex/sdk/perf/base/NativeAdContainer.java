/*
 * Serves as a RelativeLayout base for native ads and starts a viewability tracker on itself as
 * soon as it is built. When the tracker requests an impression, the container signals the OM
 * handler for itself and then hands the tracker to the optional callback. release detaches the
 * view from its parent and releases the tracker, and addAdChoiceView adds an ad choice view only
 * when the response has a non-empty image URL.
 */
package com.soltebex.sdk.perf.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityTracker;

public abstract class NativeAdContainer extends RelativeLayout {

    public interface ImpressionCallback {
        void onImpressionReady(ViewabilityTracker tracker);
    }

    private MNGRequestAdResponse adResponse;
    private ViewabilityTracker viewabilityTracker;
    private  ImpressionCallback impressionCallback;

    public NativeAdContainer(Context context, MNGRequestAdResponse adResponse, ImpressionCallback impressionCallback) {
        super(context);
        this.adResponse = adResponse;
        this.impressionCallback = impressionCallback;
        // Tracking starts inside this constructor, before any subclass constructor runs and before
        // the view has a parent.
        this.viewabilityTracker = new ViewabilityTracker(this, adResponse, getImpRequestedListener());
        viewabilityTracker.start();
    }

    private ViewabilityTracker.ImpressionListener getImpRequestedListener() {
        return new ViewabilityTracker.ImpressionListener() {
            @Override
            public void onImpressionRequested(View mainView) {
                notifyImpression();
            }
        };
    }

    private void notifyImpression() {
        MAdvertiseOMHandler.getInstance().signalImpressionFor(this);
        // With a null callback only this step is skipped; the OM signal above has already been
        // sent.
        if(impressionCallback != null) impressionCallback.onImpressionReady(viewabilityTracker);
    }

    public void release(){
        if(getParent() != null && (getParent() instanceof ViewGroup)){
            ((ViewGroup)getParent()).removeView(this);
        }

        // The field is nulled after release, so a second call skips the tracker.
        if(viewabilityTracker != null){
            viewabilityTracker.release();
            viewabilityTracker = null;
        }
    }

    protected void addAdChoiceView(){
        // A null response or a null or empty image URL adds nothing; otherwise the view's
        // placement comes from the ad choice position.
        if(adResponse != null && adResponse.getAdChoiceImageUrl()!= null
                && !adResponse.getAdChoiceImageUrl().isEmpty()){
            MNGAdChoiceView mngAdChoiceView = new MNGAdChoiceView(getContext(),
                    adResponse.getAdChoiceImageUrl(),adResponse.getAdChoiceUrl());

            addView(mngAdChoiceView,MNGUtils.createLayoutParams(adResponse.getAdChoicePosition()));
        }
    }
}
