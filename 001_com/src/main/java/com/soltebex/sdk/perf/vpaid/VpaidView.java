/*
 * Wraps a VpaidPlayerView that fills a RelativeLayout and connects its events to the app-level
 * listeners. Clicks open the link through MNGUtils with the response's click type and notify the
 * MNGAdListener, and video start reports that the ad was shown. User close and error both ask the
 * VpaidCloseListener to dismiss the ad, while started, completed, paused and stopped take no
 * action.
 */
package com.soltebex.sdk.perf.vpaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.viewability.ViewabilityListener;

@SuppressLint("ViewConstructor")
public class VpaidView extends RelativeLayout {
    /**
     * The VPAID player
     */
    VpaidPlayerView player;
    /**
     * The ad response
     */
    private MNGRequestAdResponse adResponse;
    /**
     * Listener notified of clicks and of the shown video
     */
    private MNGAdListener adListener;
    /**
     * Listener notified when the ad has to be closed
     */
    private VpaidCloseListener closeListener;

    public VpaidView(Context context, MNGRequestAdResponse adResponse, VpaidCloseListener closeListener, MNGAdListener listener, ViewabilityListener viewabilityListener) {
        super(context);
        this.adResponse = adResponse;
        this.adListener = listener;
        this.closeListener = closeListener;

        // The fields are assigned above first, because the player's constructor starts the WebView
        // and the event listener built here reads adResponse, adListener and closeListener.
        player = new VpaidPlayerView(context,
                this.adResponse,
                createEventListener(),
                viewabilityListener
        );
        player.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        this.addView(player);
    }

    private VpaidEventListener createEventListener() {
        return new VpaidEventListener() {

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onAdClicked(String link) {
                // Null or empty links are ignored: nothing opens and no click is reported. The ad
                // listener receives null rather than the link.
                if (link != null && !link.isEmpty()) {
                    MNGUtils.openUrl(link, adResponse.getClicktype(), getContext());
                    if (adListener != null) {
                        adListener.onAdClicked(null);
                    }
                }
            }

            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdPaused() {
            }

            @Override
            public void onAdStopped() {
            }

            @Override
            public void onAdVideoStarted() {
                if(adListener != null) {
                    adListener.onAdShownVpaid();
                }
            }

            @Override
            public void onAdUserClosed() {
                close();
            }

            @Override
            public void onAdError() {
                // Errors close the ad the same way a user close does, so the close listener cannot
                // tell the two apart.
                close();
            }
        };
    }

    /**
     * Asks the close listener to dismiss the ad.
     */
    public void close() {
        // Without a close listener, close does nothing.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
