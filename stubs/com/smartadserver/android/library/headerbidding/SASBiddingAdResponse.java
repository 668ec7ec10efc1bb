// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): a bid answered by the bidding manager.
package com.smartadserver.android.library.headerbidding;

public class SASBiddingAdResponse {
    private final SASBiddingAdPrice price;

    public SASBiddingAdResponse(SASBiddingAdPrice price) {
        this.price = price;
    }

    public SASBiddingAdPrice getBiddingAdPrice() {
        return price;
    }
}
