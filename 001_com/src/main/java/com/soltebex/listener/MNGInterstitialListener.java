package com.soltebex.listener;

/**
 * This interface is a public interface for MNW Interstitial Ad events.
 *
 * @see MNGBannerListener
 */

public interface MNGInterstitialListener {

    /**
     * This method is triggered when an interstitial has been cached and ready to be displayed.
     */
    void interstitialDidLoad();

    /**
     * This method is triggered when there is an error while trying to fetch the ad.
     *
     * @param e exception cause
     */
    void interstitialDidFail(Exception e);

    /**
     * This method is triggered whenever the interstitial disappear
     */
    void interstitialDisappear();

    /**
     * This method is triggered whenever the interstitial is shown
     */
    void interstitialDidShown();
}
