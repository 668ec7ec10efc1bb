/*
 * Carries a bidding response of three strings (token, currency and price) across Android Parcels.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them, so the
 * two must change together.
 */
package com.soltebex.sdk.perf.bidding;

import android.os.Parcel;
import android.os.Parcelable;

public class BluestackBiddingResponse implements Parcelable {

    /**
     * The Parcel framework uses this to rebuild instances through the Parcel constructor; newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<BluestackBiddingResponse> CREATOR = new Creator<BluestackBiddingResponse>() {
        @Override
        public BluestackBiddingResponse createFromParcel(Parcel in) {
            return new BluestackBiddingResponse(in);
        }

        @Override
        public BluestackBiddingResponse[] newArray(int size) {
            return new BluestackBiddingResponse[size];
        }
    };
    private String token;
    private String currency;
    private String price;

    /**
     * Reads token, then currency, then price, matching the write order in writeToParcel; any
     * string written as null comes back as null.
     */
    public BluestackBiddingResponse(Parcel parcel) {
        this.token = parcel.readString();
        this.currency = parcel.readString();
        this.price = parcel.readString();
    }

    public BluestackBiddingResponse() {

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(currency);
        dest.writeString(price);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors are held.
        return 0;
    }

    public String getPrice() {
        return this.currency;
    }

    public void setPrice(String price) {
        this.currency = price;
    }

    public String getCurrency() {
        return this.price;
    }

    public void setCurrency(String currency) {
        this.price = currency;
    }
}
