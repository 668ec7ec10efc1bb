/*
 * Callbacks from AdLauncher: onAdReady after the activity starts, onAdClosed and onAdClicked when
 * its broadcast events arrive.
 */
package com.soltebex.sdk.appsfire.listener;

import com.soltebex.sdk.appsfire.AdLauncher;

public interface AdDisplayListener {
    void onAdReady(AdLauncher launcher);

    void onAdClosed(AdLauncher launcher);

    void onAdClicked(AdLauncher launcher);
}
