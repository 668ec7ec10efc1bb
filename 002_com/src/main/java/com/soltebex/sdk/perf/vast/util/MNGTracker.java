/*
 * Base tracker holding a URL plus two flags: whether it has fired and whether it may fire again.
 * markTracked sets the fired flag, and no method here clears it. Progress trackers extend this
 * class and append their own parcel fields after these three.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGTracker implements Parcelable {

    /**
     * Protected so subclasses can read it directly, and setUrl can replace it after construction.
     */
    protected String url;
    private boolean tracked;
    private boolean repeatable;

    /**
     * Starts untracked and not repeatable.
     */
    public MNGTracker(String trackingUrl) {
        this.url = trackingUrl;
    }

    public MNGTracker(String trackingUrl, boolean repeatable) {
        this(trackingUrl);
        this.repeatable = repeatable;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void markTracked() {
        this.tracked = true;
    }
    
    public boolean isTracked(){
        return this.tracked;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    /* Parcelable implementation */
    protected MNGTracker(Parcel in) {
        // The read order of url, tracked, repeatable must match writeToParcel. Subclass parcel
        // constructors depend on it, reading their own fields right after super(in).
        url = in.readString();
        tracked = in.readByte() != 0;
        repeatable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (tracked ? 1 : 0));
        dest.writeByte((byte) (repeatable ? 1 : 0));
    }

    public static final Creator<MNGTracker> CREATOR = new Creator<MNGTracker>() {
        @Override
        public MNGTracker createFromParcel(Parcel in) {
            return new MNGTracker(in);
        }

        @Override
        public MNGTracker[] newArray(int size) {
            return new MNGTracker[size];
        }
    };

    @Override
    public String toString() {
        return "MNGTracker{" +
                "mTrackingUrl='" + url + '\'' +
                ", mTracked=" + tracked +
                ", mIsRepeatable=" + repeatable +
                '}';
    }
}
