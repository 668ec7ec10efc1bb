/*
 * Holds the size, image resource, click-through URL and two tracker lists for a companion ad, and
 * moves them through an Android Parcel. The constructor keeps the caller's list objects by
 * reference, and addClickTrackers and addCreativeViewTrackers grow those same lists, so the lists
 * must be mutable. The Parcel is written and read in one fixed order: width, height, resource,
 * click-through URL, click trackers, then creative-view trackers. Both sides must change together,
 * or every later field is read wrong.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MNGCompanionAdConfiguration implements Parcelable {

    private final int widthDp;
    private final int heightDp;
    private final com.soltebex.sdk.perf.vast.util.MNGResource resource;
    private final String clickThroughUrl;

    private final List<MNGTracker> clickTrackers;
    private final List<MNGTracker> creativeViewTrackers;

    public MNGCompanionAdConfiguration(
            int widthDp,
            int heightDp,
            final MNGResource resource,
            final String clickThroughUrl,
            final List<MNGTracker> clickTrackers,
            final List<MNGTracker> creativeViewTrackers) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackers = clickTrackers;
        this.creativeViewTrackers = creativeViewTrackers;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public MNGResource getResource() {
        return resource;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<MNGTracker> getClickTrackers() {
        return clickTrackers;
    }

    public List<MNGTracker> getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    /**
     * Appends to the stored list in place, so every holder of that list sees the new trackers. An
     * unmodifiable list given to the constructor makes addAll throw UnsupportedOperationException.
     */
    public void addCreativeViewTrackers(List<MNGTracker> trackers) {
        this.creativeViewTrackers.addAll(trackers);
    }

    /**
     * Add the provided trackers to the list of click trackers for the companion ad.
     *
     * @param trackers the trackers to add.
     */
    public void addClickTrackers(List<MNGTracker> trackers) {
        this.clickTrackers.addAll(trackers);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\n MNGCompanionAdConfiguration [mClickTrackers=");
        // Each tracker URL is followed by a " ,  " separator, the last one included. An empty list
        // adds nothing between the labels.
        for (MNGTracker t : clickTrackers) {
            stringBuilder.append(t.getUrl()).append(" ,  ");
        }
        stringBuilder.append("\n mCreativeViewTrackers=");
        for (MNGTracker t : creativeViewTrackers) {
            stringBuilder.append(t.getUrl()).append(" ,  ");
        }
        stringBuilder.append("\n mWidthDP=").append(widthDp);
        stringBuilder.append("\n mHeightDP=").append(heightDp);
        // resource.toString() is called directly, so this throws NullPointerException for a
        // configuration built with a null resource.
        stringBuilder.append("\n mResource=").append(resource.toString());
        stringBuilder.append("\n mClickThroughUrl=").append(clickThroughUrl);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.widthDp);
        dest.writeInt(this.heightDp);
        // The resource is written as a nested Parcelable, so the reader passes MNGResource's class
        // loader to rebuild it.
        dest.writeParcelable(this.resource, flags);
        dest.writeString(this.clickThroughUrl);
        // writeList stores each Parcelable element with its class name, so subclass instances in
        // the list come back as those subclasses.
        dest.writeList(this.clickTrackers);
        dest.writeList(this.creativeViewTrackers);
    }

    protected MNGCompanionAdConfiguration(Parcel in) {
        this.widthDp = in.readInt();
        this.heightDp = in.readInt();
        this.resource = in.readParcelable(MNGResource.class.getClassLoader());
        this.clickThroughUrl = in.readString();
        // The lists are new ArrayLists filled from the Parcel, so after unparceling the add
        // methods always work on mutable lists.
        this.clickTrackers = new ArrayList<>();
        in.readList(this.clickTrackers, MNGTracker.class.getClassLoader());
        this.creativeViewTrackers = new ArrayList<>();
        in.readList(this.creativeViewTrackers, MNGTracker.class.getClassLoader());
    }

    public static final Parcelable.Creator<MNGCompanionAdConfiguration> CREATOR = new Parcelable.Creator<MNGCompanionAdConfiguration>() {
        @Override
        public MNGCompanionAdConfiguration createFromParcel(Parcel source) {
            return new MNGCompanionAdConfiguration(source);
        }

        @Override
        public MNGCompanionAdConfiguration[] newArray(int size) {
            return new MNGCompanionAdConfiguration[size];
        }
    };
}
