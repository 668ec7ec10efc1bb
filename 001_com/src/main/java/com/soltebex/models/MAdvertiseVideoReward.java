/*
 * Value pair describing a rewarded-video payout: a reward type string and a numeric amount, both
 * set only through the constructor.
 */
package com.soltebex.models;

public class MAdvertiseVideoReward {

    private String mType;
    private double mAmount;

    public MAdvertiseVideoReward(String type, double amount){
        this.mType = type;
        this.mAmount = amount;
    }

    public String getType() {
        return mType;
    }

    public double getAmount() {
        return mAmount;
    }

}
