package com.soltebex.listener;

import android.view.View;

import com.soltebex.util.MNGFrame;

/**
 * This interface is a public interface for MNW banner events.
 *
 * @see com.soltebex.MNGBannerView
 */
public interface MNGBannerListener {

    /**
     * This method is triggered when a banner ad has been successfully loaded.
     * This is where you can add your ad view to you view hierarchy.
     *
     * @param view the loaded banner view
     * @param waterfallIndex index of the ad server in the waterfall
     */
    void bannerDidLoad(View view, int waterfallIndex);

    /**
     * This method is triggered when a fetch ad request fails.
     *
     * @param e exception cause
     */
    void bannerDidFail(Exception e);

    /**
     * This method is triggered whenever a change on size of the banner occurs.
     *
     * @param frame the new frame of the banner
     */
    void bannerResize(MNGFrame frame);

}
