package com.soltebex.sdk.perf.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.nativead.MNGAdChoiceView;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.viewability.MAdvertiseOMHandler;
import com.soltebex.sdk.perf.viewability.MAdvertiseViewability.ViewabilityCallback;

public abstract class NativeAdContainer extends RelativeLayout {

    public interface ImpressionCallback {
        void onImpressionReady(ViewabilityCallback tracker);
    }

    private MNGRequestAdResponse adResponse;
    private ViewabilityCallback viewabilityTracker;
    private  ImpressionCallback impressionCallback;

    public NativeAdContainer(Context context, MNGRequestAdResponse adResponse, ImpressionCallback impressionCallback) {
        super(context);
        this.adResponse = adResponse;
        this.impressionCallback = impressionCallback;
        this.viewabilityTracker = new ViewabilityCallback(this, adResponse, getImpRequestedListener());
        viewabilityTracker.startTracking();
    }

    private ViewabilityCallback.ViewabilityListener getImpRequestedListener() {
        return new ViewabilityCallback.ViewabilityListener() {
            @Override
            public void onImpressionRequested(View mainView) {
                notifyImpression();
            }
        };
    }

    private void notifyImpression() {
        MAdvertiseOMHandler.getInstance().signalImpressionFor(this);
        if(impressionCallback != null) impressionCallback.onImpressionReady(viewabilityTracker);
    }

    public void release(){
        if(getParent() != null && (getParent() instanceof ViewGroup)){
            ((ViewGroup)getParent()).removeView(this);
        }

        if(viewabilityTracker != null){
            viewabilityTracker.stopTracking();
            viewabilityTracker = null;
        }
    }

    protected void addAdChoiceView(){
        if(adResponse != null && adResponse.getAdChoiceImageUrl()!= null
                && !adResponse.getAdChoiceImageUrl().isEmpty()){
            MNGAdChoiceView mngAdChoiceView = new MNGAdChoiceView(getContext(),
                    adResponse.getAdChoiceImageUrl(),adResponse.getAdChoiceUrl());

            addView(mngAdChoiceView,MNGUtils.createLayoutParams(adResponse.getAdChoicePosition()));
        }
    }
}
