/*
 * Carries one bidding result as three strings (adapter, bid token and bid payload) and lets it
 * pass between Android components through the Parcel mechanism.
 */
package com.soltebex.sdk.perf.bidding;

import android.os.Parcel;
import android.os.Parcelable;

public class BluestackBiddingResponse implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<BluestackBiddingResponse> CREATOR = new Creator<BluestackBiddingResponse>() {
        public BluestackBiddingResponse createFromParcel(Parcel in) {
            return new BluestackBiddingResponse(in);
        }

        public BluestackBiddingResponse[] newArray(int size) {
            return new BluestackBiddingResponse[size];
        }
    };
    private String mAdapter;
    private String mBidToken;
    private String mBidPayload;

    /**
     * Reads the fields in the same order writeToParcel writes them (adapter, token, payload);
     * changing one order without the other would swap the values.
     */
    public BluestackBiddingResponse(Parcel in) {
        this.mAdapter = in.readString();
        this.mBidToken = in.readString();
        this.mBidPayload = in.readString();
    }

    public BluestackBiddingResponse() {
    }

    public String getAdapter() {
        return mAdapter;
    }

    public void setAdapter(String adapter) {
        mAdapter = adapter;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAdapter);
        dest.writeString(mBidToken);
        dest.writeString(mBidPayload);
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getBidToken() {
        return mBidToken;
    }

    public void setBidToken(String bidToken) {
        mBidToken = bidToken;
    }

    public String getBidPayload() {
        return mBidPayload;
    }

    public void setBidPayload(String bidPayload) {
        mBidPayload = bidPayload;
    }
}
