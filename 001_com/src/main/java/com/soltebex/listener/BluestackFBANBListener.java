package com.soltebex.listener;

import com.soltebex.util.MNGStackHB;

/**
 * loadAudienceNetwork takes placementID last, unlike its Javadoc order and
 * BluestackAmazonListener; swapping adjacent String arguments still compiles.
 */
public interface BluestackFBANBListener {

    /**
     * This event is triggered when Fan network NB was successfully loaded
     * @param placementID the placement that succesfully served a fan NB network
     * @param NBtoken  the NB token received from NB FAN network
     * @param waterfall the waterfall object
     * @param description description provided by FAN NB network
     * @param title title provided by FAN NB network
     */
    public void loadAudienceNetwork(String title, String description, MNGStackHB waterfall, String NBtoken, String placementID);
    /**
     * This event is triggered when Fan's network was unsuccessfully loaded
     * @param placementID the placement that unsuccesfully served a NB FAN network
     * @param waterfall the waterfall object
     */
    public void failAudienceNetwork(String placementID, MNGStackHB waterfall);

}
