/*
 * A tracker tied to a fixed playback offset in milliseconds, ordered by that offset so a list of
 * them can be sorted ascending and walked until the first offset past the playhead. Its offset is
 * parcelled after the base tracker fields and read back in that same order.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class MNGAbsoluteProgress extends MNGTracker implements Comparable<MNGAbsoluteProgress>, Parcelable {

    private int offset;


    public MNGAbsoluteProgress(final String trackingUrl, int onMs){
        super(trackingUrl);
        this.offset = onMs;
    }



    public int getOffset() {
        return offset;
    }

    @Override
    public int compareTo(@NonNull MNGAbsoluteProgress vastAbsoluteProgressTracker) {
        // The sign of the difference gives the order. For example, offset 3000 against 5000 yields
        // -2000, so the earlier offset sorts first, and equal offsets give 0.
        int offset = vastAbsoluteProgressTracker.getOffset();
        // Ascending order
        return getOffset() - offset;
    }

    /* Parcelable implementation */
    protected MNGAbsoluteProgress(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the base fields before the offset.
        offset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,  int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(offset);
    }

    public static final Creator<MNGAbsoluteProgress> CREATOR = new Creator<MNGAbsoluteProgress>() {
        @Override
        public MNGAbsoluteProgress createFromParcel(Parcel in) {
            return new MNGAbsoluteProgress(in);
        }

        @Override
        public MNGAbsoluteProgress[] newArray(int size) {
            return new MNGAbsoluteProgress[size];
        }
    };
}
