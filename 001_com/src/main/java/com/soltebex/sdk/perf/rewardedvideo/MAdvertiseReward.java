package com.soltebex.sdk.perf.rewardedvideo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reward of a rewarded video, read from the "reward" object of the video settings in the ad response
 */
public class MAdvertiseReward implements Parcelable {

    /**
     * Kept as strings; RewardedVideoAdHolder parses the amount as a double.
     */
    private String amount;
    private String currency;

    public MAdvertiseReward() {
    }

    /**
     * Reads amount then currency, the order writeToParcel writes them; change both together.
     */
    protected MAdvertiseReward(Parcel in) {
        amount = in.readString();
        currency = in.readString();
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(currency);
    }

    public static final Creator<MAdvertiseReward> CREATOR = new Creator<MAdvertiseReward>() {
        @Override
        public MAdvertiseReward createFromParcel(Parcel in) {
            return new MAdvertiseReward(in);
        }

        @Override
        public MAdvertiseReward[] newArray(int size) {
            return new MAdvertiseReward[size];
        }
    };
}
