/*
 * Holds one companion ad's size, image resource, click-through URL and two tracker lists, and
 * carries them across a Parcel. The tracker lists are the exact instances given to the
 * constructor, so the add methods append into the caller's lists and anything sharing them sees
 * the change. Parcel reads follow the write order field by field, rebuilding each tracker list as
 * a new ArrayList.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MNGCompanionAdConfiguration implements Parcelable {
    
    private final int width;
    private final int height;
    private final MNGResource resource;
    private final String clickThroughUrl;
    private final List<MNGTracker> clickTrackers;
    private final List<MNGTracker> creativeViewTrackers;

    /**
     * The lists are stored by reference, not copied. They must be mutable for the add methods to
     * work: addAll on a fixed-size list, such as one from Arrays.asList, throws
     * UnsupportedOperationException.
     */
    public MNGCompanionAdConfiguration(int width, int height, MNGResource resource, String clickThroughUrl,
                                       @NonNull List<MNGTracker> clickTrackers, @NonNull List<MNGTracker> creativeViewTrackers) {
        this.width = width;
        this.height = height;
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackers = clickTrackers;
        this.creativeViewTrackers = creativeViewTrackers;
    }

    /* Getters */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public MNGResource getResource() {
        return resource;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    @NonNull
    public List<MNGTracker> getClickTrackers() {
        return clickTrackers;
    }

    @NonNull
    public List<MNGTracker> getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    /**
     * Appends in the given order and keeps duplicates.
     */
    public void addCreativeViewTrackers(List<MNGTracker> toAdd) {
        creativeViewTrackers.addAll(toAdd);
    }


    public void addClickTrackers(List<MNGTracker> toAdd) {
        clickTrackers.addAll(toAdd);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n MNGCompanionAdConfiguration [mClickTrackers=");
        for(MNGTracker t : clickTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n mCreativeViewTrackers=");
        for(MNGTracker t : creativeViewTrackers){
            sb.append(t.getUrl()).append(" ,  ");
        }
        sb.append("\n mWidthDP=").append(this.width);
        sb.append("\n mHeightDP=").append(this.height);
        // Needs a non-null resource, since toString is called on it directly.
        sb.append("\n mResource=").append(this.resource.toString());
        sb.append("\n mClickThroughUrl=").append(this.clickThroughUrl);
        sb.append("]");

        return sb.toString();
    }


    /* Parcelable implementation */
    protected MNGCompanionAdConfiguration(Parcel in) {
        // The order must match writeToParcel: width, height, resource, URL, then the click and
        // creative-view lists.
        width = in.readInt();
        height = in.readInt();
        // readParcelable gives null when a null resource was written, so a parcelled copy may hold
        // a null resource.
        resource = in.readParcelable(MNGResource.class.getClassLoader());
        clickThroughUrl = in.readString();
        clickTrackers = new ArrayList<MNGTracker>();
        // readList fills the fresh list, and the class loader lets it recreate the tracker classes
        // recorded by writeList.
        in.readList(clickTrackers, MNGTracker.class.getClassLoader());
        creativeViewTrackers = new ArrayList<MNGTracker>();
        in.readList(creativeViewTrackers, MNGTracker.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(resource, flags);
        dest.writeString(clickThroughUrl);
        // writeList records each element's class, so tracker subclasses come back as their own
        // type.
        dest.writeList(clickTrackers);
        dest.writeList(creativeViewTrackers);
    }

    public static final Creator<MNGCompanionAdConfiguration> CREATOR = new Creator<MNGCompanionAdConfiguration>() {
        @Override
        public MNGCompanionAdConfiguration createFromParcel(Parcel in) {
            return new MNGCompanionAdConfiguration(in);
        }

        @Override
        public MNGCompanionAdConfiguration[] newArray(int size) {
            return new MNGCompanionAdConfiguration[size];
        }
    };
}
