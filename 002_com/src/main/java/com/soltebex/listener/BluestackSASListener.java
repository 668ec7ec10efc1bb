/*
 * Callbacks for a header-bidding request: a loaded bid response, or failure, with its intermediary
 * and requester.
 */
package com.soltebex.listener;

import com.soltebex.util.MNGStackHB;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;

public interface BluestackSASListener {

    void loadSmart(final SASBiddingAdResponse response, final String intermediairy, final MNGStackHB self);
    void failSmart(final String intermediairy, final MNGStackHB self);

}
