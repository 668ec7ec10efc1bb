/*
 * Shows a loaded native ad in a full-screen MNGNativeAdActivity and passes that activity's click
 * and close events on to an AdDisplayListener. The constructor marks the ad as type 1, builds an
 * event action from the current time and registers a local receiver for it. showAd leaves that
 * action and the ad response in InterstitialHolder's static fields, so the started activity can
 * broadcast its events back. A successful launch suppresses further showing and posts onAdReady; a
 * close event consumes the ad and lifts the suppression. The receiver stays registered until
 * unregisterReceiver is called.
 */
package com.soltebex.sdk.appsfire;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soltebex.sdk.appsfire.listener.AdDisplayListener;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.nativead.MNGNativeAdActivity;
import com.soltebex.sdk.perf.interstitial.InterstitialHolder;
import com.soltebex.sdk.perf.util.AdEventType;
import com.soltebex.sdk.perf.util.SdkUtils;

import java.sql.Timestamp;

public class AdLauncher {
    private Context context;
    private MNGSashimiAdDisplayable nativeAd;
    private AdDisplayListener listener;
    private String eventAction;
    /**
     * Reads the AdEventType stored under the "message" extra; event types other than the two
     * handled here are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            AdEventType eventType = (AdEventType) intent.getExtras().getSerializable("message");
            switch (eventType) {
                case CLICKED:
                    AdLauncher.this.onClicked();
                    break;
                // The ad is consumed and unsuppressed before onAdClosed runs, so the listener
                // already sees the reset ad state.
                case ClOSED:
                    ((MNGNativeAd)AdLauncher.this.nativeAd).consumeAd();
                    AdLauncher.this.nativeAd.setLoadSuppressed(false);
                    AdLauncher.this.onClosed();
                    break;
            }
        }
    };

    public AdLauncher(Context context, MNGSashimiAdDisplayable nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
        ((MNGNativeAd)nativeAd).setNativeAdType(1);
        // Adding the creation time gives launchers made at different moments different actions, so
        // each receiver gets only its own launcher's events.
        this.eventAction = "com.soltebex.sdk.appsfire.AFInterstitialAd-event-listner " + new Timestamp(System.currentTimeMillis());
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver, new IntentFilter(this.eventAction));
    }


    /**
     * The callback runs on the ad's handler thread, not the caller's. The listener is read when
     * the task runs, so a listener set between posting and running still gets the call.
     */
    private void notifyListenerReady() {

        ((MNGNativeAd)this.nativeAd).getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AdLauncher.this.listener != null) {
                    AdLauncher.this.listener.onAdReady(AdLauncher.this);
                }

            }
        });
    }

    private void onClicked() {
        MNGNativeAd nativeAd = ((MNGNativeAd) AdLauncher.this.nativeAd);
        if (nativeAd != null) {
            nativeAd.doClickAction(false);
        }

        if (AdLauncher.this.listener != null) {

            AdLauncher.this.listener.onAdClicked(AdLauncher.this);
        }
    }

    private void onClosed() {
        if (AdLauncher.this.listener != null) {

            AdLauncher.this.listener.onAdClosed(AdLauncher.this);
        }
    }

    /**
     * If no activity matches, the exception is dropped and onLaunched is skipped, so the ad is not
     * suppressed and onAdReady is never sent.
     */
    private void launchIntent(Intent i) {
        // Starting from a non-activity context requires a new task.
        if (!(this.context instanceof Activity)) {
            i.addFlags(268435456);
        }

        try {
            this.context.startActivity(i);
            this.onLaunched();
        } catch (ActivityNotFoundException ignored) {

        }

    }

    private void onLaunched() {

        // Blocks further showAd calls until the activity broadcasts a close event.
        this.nativeAd.setLoadSuppressed(true);
        this.notifyListenerReady();
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
    }

    /**
     * Does nothing unless the ad is loaded, not suppressed and the network is connected. Any
     * exception thrown while building or launching the intent is dropped, and no listener call
     * follows.
     */
    public void showAd() {
        if (((MNGNativeAd)this.nativeAd).isAdLoaded() && !this.nativeAd.getLoadSuppressed()) {
            boolean isNetworkConnected = SdkUtils.isNetworkConnected(this.context);
            if (isNetworkConnected) {
                try {
                    // Hand the event action and ad response over to the interstitial activity.
                    String eventAction = this.eventAction;
                    if (eventAction != null) {
                        // These static fields are shared by every launcher, so the latest showAd
                        // call overwrites them. A null value leaves the earlier one in place.
                        InterstitialHolder.eventAction = eventAction;
                    }

                    if (((MNGNativeAd)this.nativeAd).getAdResponse() != null) {
                        InterstitialHolder.adResponse = ((MNGNativeAd)this.nativeAd).getAdResponse();
                    }

                    Intent interstitialIntent = new Intent(this.context, MNGNativeAdActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("icon", this.nativeAd.getMainImageUrl());
                    extras.putString("screenshot", this.nativeAd.getIconUrl());
                    interstitialIntent.putExtra("bundle_ad_extra", extras);
                    this.launchIntent(interstitialIntent);
                } catch (Exception ignored) {

                }
            }

        }
    }

    public void setListener(AdDisplayListener listener) {
        this.listener = listener;
    }
}
