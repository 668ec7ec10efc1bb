/*
 * Pairs a tracking URL with a playback offset in whole seconds, so these progress trackers can be
 * sorted by offset and passed through a Parcel. The seconds value is written after the MNGTracker
 * fields, and the Parcel constructor reads it after super(in) has consumed those fields, so both
 * sides keep one order.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGAbsoluteProgress extends MNGTracker implements Comparable<MNGAbsoluteProgress>, Parcelable {

    private int seconds;

    public MNGAbsoluteProgress(String trackingUrl, int seconds) {
        super(trackingUrl);
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    @Override
    public int compareTo(MNGAbsoluteProgress other) {
        // Sorts ascending by offset: offsets 5 and 12 give -7, so 5 sorts first, and equal offsets
        // compare as 0.
        return this.getSeconds() - other.getSeconds();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.seconds);
    }

    protected MNGAbsoluteProgress(Parcel in) {
        super(in);
        this.seconds = in.readInt();
    }

    public static final Parcelable.Creator<MNGAbsoluteProgress> CREATOR = new Parcelable.Creator<MNGAbsoluteProgress>() {
        @Override
        public MNGAbsoluteProgress createFromParcel(Parcel source) {
            return new MNGAbsoluteProgress(source);
        }

        @Override
        public MNGAbsoluteProgress[] newArray(int size) {
            return new MNGAbsoluteProgress[size];
        }
    };
}
