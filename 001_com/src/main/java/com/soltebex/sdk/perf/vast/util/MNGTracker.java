/*
 * Holds a tracking URL with two flags, tracked and repeatable, and is the base class whose fields
 * subclasses write to a Parcel before their own. markTracked sets tracked, and no method here
 * clears it. repeatable is fixed at construction and stays false with the one-argument
 * constructor.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

public class MNGTracker implements Parcelable {

    /**
     * The field is protected, so subclasses can read it directly, and setUrl can replace it after
     * construction.
     */
    protected String url;
    private boolean tracked;
    private boolean repeatable;

    public MNGTracker(String url) {
        this.url = url;
    }

    public MNGTracker(String url, boolean repeatable) {
        this(url);
        this.repeatable = repeatable;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void markTracked() {
        tracked = true;
    }

    public boolean isTracked() {
        return tracked;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclass Parcel constructors call super(in) first, so these three fields must stay in this
     * order and come before any subclass field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeByte((byte) (this.tracked ? 1 : 0));
        dest.writeByte((byte) (this.repeatable ? 1 : 0));
    }

    protected MNGTracker(Parcel in) {
        this.url = in.readString();
        this.tracked = in.readByte() != 0;
        this.repeatable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MNGTracker> CREATOR = new Parcelable.Creator<MNGTracker>() {
        @Override
        public MNGTracker createFromParcel(Parcel source) {
            return new MNGTracker(source);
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
