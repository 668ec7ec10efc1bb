package com.soltebex.listener;

import android.view.View;

/**
 * This interface is a public interface for Criteo Banner Ad events.
 *
 * @see com.soltebex.listener.MNGBannerListener
 */

public interface CriteoBannerListener {

    /**
     * This method is triggered when a banner ad has been successfully loaded.
     * This is where you can add your ad view to you view hierarchy.
     *
     * @param view the loaded banner view
     */
    void bannerCriteoDidLoad(View view);

    /**
     * This method is triggered when a fetch ad request fails.
     *
     * @param error exception cause
     */
    void bannerCriteoDidFail(Exception error);

    /**
     * This method is triggered whenever a banner has been clicked.
     */
    void bannerCriteoDidClicked();

}
