/*
 * Callbacks for a Criteo interstitial's load, failure, disappearance and click.
 */
package com.soltebex.listener;

public interface CriteoInterstitialListener {

    void interstitialCriteoDidLoad();

    void interstitialCriteoDidFail(Exception e);

    void interstitialCriteoDisappear();

    void interstitialCriteoClicked();
}
