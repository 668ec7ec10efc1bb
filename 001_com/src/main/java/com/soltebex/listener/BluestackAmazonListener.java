package com.soltebex.listener;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.soltebex.util.MNGStackHB;

/**
 * Each callback carries the placement ID and the waterfall object, so one listener can tell apart
 * results for several placements.
 */
public interface BluestackAmazonListener
{
    /**
     * This event is triggered when Amazon's network was successfully loaded
     * @param bannerResponse the Amazon received response
     * @param placementID the placement that successfully loaded on Amazon's network
     * @param waterfall the waterfall object
     */
    public void loadAmazon( DTBAdResponse bannerResponse, String placementID, MNGStackHB waterfall );
    /**
     * This event is triggered when Amazon's request failed
     * @param adError the error object received from Amazon's Network
     * @param placementID the failed placement
     * @param waterfall the waterfall object
     */
    public void failAmazon( AdError adError, String placementID,  MNGStackHB waterfall );

}
