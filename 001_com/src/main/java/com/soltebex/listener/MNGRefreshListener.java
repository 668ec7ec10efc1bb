package com.soltebex.listener;

/**
 * This interface allows to follow and track MNW refresh ad events.
 * You must add this an MNGBannerView or an MNGInfeedView to use this interface Object.
 *
 * @see MNGInfeedView
 * @see MNGBannerView
 */
public interface MNGRefreshListener {

    /**
     * This method is triggered when an Ad have been loaded.
     */
    void onRefreshSucceed();

    /**
     * This method is triggered when an Ad have failed.
     *
     * @param e exception cause
     */
    void onRefreshFailed(Exception e);

}
