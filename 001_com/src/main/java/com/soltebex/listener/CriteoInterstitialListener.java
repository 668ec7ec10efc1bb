package com.soltebex.listener;

/**
 * This interface is a public interface for Criteo Interstitial Ad events.
 *
 * @see MNGInterstitialListener
 */

public interface CriteoInterstitialListener {

    /**
     * This method is triggered when an interstitial has been cached and ready to be displayed.
     */
    void interstitialCriteoDidLoad();

    /**
     * This method is triggered when there is an error while trying to fetch the ad.
     *
     * @param error exception cause
     */
    void interstitialCriteoDidFail(Exception error);

    /**
     * This method is triggered whenever the interstitial disappear
     */
    void interstitialCriteoDisappear();

    /**
     * This method is triggered whenever the interstitial is shown
     */
    void interstitialCriteoShown();

    /**
     * This method is triggered whenever a user clicks the interstitial ad
     */
    void interstitialCriteoClicked();
}
