/*
 * Pairs a tracking URL with a fraction of playback, so these progress trackers can be ordered and
 * passed through a Parcel. The float is written after the MNGTracker fields, and the Parcel
 * constructor reads it after super(in), which keeps the two sides in the same order.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGFractionalProgress extends MNGTracker implements Comparable<MNGFractionalProgress>, Parcelable {

    public float fraction;

    public MNGFractionalProgress(String trackingUrl, float fraction) {
        super(trackingUrl);
        this.fraction = fraction;
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    public int compareTo(MNGFractionalProgress other) {
        // Both floats widen to double for Double.compare, which gives ascending order: 0.25 sorts
        // before 0.5, and NaN sorts after every number.
        return Double.compare(this.getFraction(), other.getFraction());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.fraction);
    }

    protected MNGFractionalProgress(Parcel in) {
        super(in);
        this.fraction = in.readFloat();
    }

    public static final Creator<MNGFractionalProgress> CREATOR = new Creator<MNGFractionalProgress>() {
        @Override
        public MNGFractionalProgress createFromParcel(Parcel source) {
            return new MNGFractionalProgress(source);
        }

        @Override
        public MNGFractionalProgress[] newArray(int size) {
            return new MNGFractionalProgress[size];
        }
    };

    @Override
    public String toString() {
        return "MNGFractionalProgress{" +
                "mFraction=" + fraction +
                '}';
    }
}
