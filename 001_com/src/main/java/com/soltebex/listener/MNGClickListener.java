package com.soltebex.listener;

/**
 * This interface is a public interface for MNW ad click events.
 */
public interface MNGClickListener {

    /**
     * This method is triggered each time the user clicks on an ad.
     */
    void onAdClicked();
}
