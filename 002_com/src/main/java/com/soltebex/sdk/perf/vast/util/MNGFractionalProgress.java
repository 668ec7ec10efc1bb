/*
 * A tracker that fires once playback reaches a fraction of the media duration. It is ordered by
 * that fraction so lists can be sorted ascending and walked up to the share already played. The
 * fraction is parcelled after the base tracker fields and read back in the same order.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGFractionalProgress extends MNGTracker implements Comparable<MNGFractionalProgress>, Parcelable {

    /**
     * Public and mutable, so changing it after a list is sorted can leave that list out of order.
     */
    public float fraction;


    public MNGFractionalProgress(final String url, float fraction){
        super(url);
        this.fraction = fraction;
    }



    public float getFraction() {
        return fraction;
    }


    @Override
    public int compareTo(MNGFractionalProgress fractionalProgressTracker) {
        // Double.compare widens both floats. For example, 0.25 against 0.5 gives a negative result
        // so 0.25 sorts first, and NaN ranks above every number.
        float fraction = fractionalProgressTracker.getFraction();
        // Ascending order
        return Double.compare(this.getFraction(), fraction);
    }

    /* Parcelable implementation */
    protected MNGFractionalProgress(Parcel in) {
        super(in);
        fraction = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(fraction);
    }

    public static final Creator<MNGFractionalProgress> CREATOR = new Creator<MNGFractionalProgress>() {
        @Override
        public MNGFractionalProgress createFromParcel(Parcel in) {
            return new MNGFractionalProgress(in);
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
