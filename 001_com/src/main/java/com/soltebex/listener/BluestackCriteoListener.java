/*
 * Callback contract for Criteo outcomes: loadCriteo carries placement, stack name, ad type,
 * bidder, priority and a loaded object, while failCriteo carries slot and error.
 */
package com.soltebex.listener;

import com.soltebex.util.MNGStackHB;

/**
 * Listener for Criteo
 */
public interface BluestackCriteoListener {
    void loadCriteo(String bluestackPlacementID, String bluestackStackName, MNGStackHB mngStackHB, String bluestackTypeAd, String bluestackBidder, String bluestackPriority, Object object);

    void failCriteo(String smartSlot, String error, String bluestackTypeAd, MNGStackHB mngStackHB);
}
