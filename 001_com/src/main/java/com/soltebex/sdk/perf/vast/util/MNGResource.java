/*
 * Describes an image creative by URL, resource kind, creative kind, width and height. create is
 * the filtering entry point: it builds an MNGResource from a VastStaticResource only for a static
 * resource whose creative type is one of three image mime types, and otherwise returns null, so
 * callers must check for null. Each enum goes into a Parcel as its ordinal, with -1 standing for
 * null.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class MNGResource implements Parcelable {

    private static final List IMAGE_MIME_TYPES = Arrays.asList(
            "image/jpeg",
            "image/png",
            "image/gif"
    );

    public static MNGResource create(VastStaticResource vastStaticResource,
                                     ResourceType type,
                                     int width,
                                     int height) {

        String resource = vastStaticResource.getResource();

        String creativeTypeString = vastStaticResource.getCreativeType();

        // Type STATIC_RESOURCE with creative type "image/png" yields an IMAGE resource.
        // "image/webp", a null creative type or a null resource string makes create return null.
        if (type == ResourceType.STATIC_RESOURCE
                && resource != null
                && creativeTypeString != null
                && IMAGE_MIME_TYPES.contains(creativeTypeString)) {

            CreativeType creativeType = CreativeType.IMAGE;

            return new MNGResource(resource, type, creativeType, width, height);
        }

        return null;
    }

    protected MNGResource(Parcel in) {
        resource = in.readString();
        int tmpResourceType = in.readInt();
        // The stored ordinal indexes values(), so each enum's constant order must be the same on
        // the writing and the reading side. The value -1 restores null.
        this.resourceType = tmpResourceType == -1 ? null : ResourceType.values()[tmpResourceType];
        int tmpCreativeType = in.readInt();
        this.creativeType = tmpCreativeType == -1 ? null : CreativeType.values()[tmpCreativeType];
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public String getResourceUrl() {
        return resource;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public CreativeType getCreativeType() {
        return creativeType;
    }

    @Override
    public String toString() {
        return "MNGResource [mResource="
                + resource + ", mType="
                + resourceType + ", mCreativeType="
                + creativeType + ", mWidthDP="
                + width + ", mHeightDP="
                + height + "]";
    }

    public enum ResourceType {
        STATIC_RESOURCE,
    }

    public enum CreativeType {
        IMAGE,
    }

    /**
     * These are set only by the two constructors; create passes the caller's width and height
     * through unchanged.
     */
    private String resource;
    private ResourceType resourceType;
    private CreativeType creativeType;
    private int width;
    private int height;

    public MNGResource(String resource, ResourceType resourceType, CreativeType creativeType, int width, int height) {
        this.resource = resource;
        this.resourceType = resourceType;
        this.creativeType = creativeType;
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.resource);
        // Writes -1 as the null marker that the Parcel constructor checks for; a non-null constant
        // writes its ordinal.
        dest.writeInt(this.resourceType == null ? -1 : this.resourceType.ordinal());
        dest.writeInt(this.creativeType == null ? -1 : this.creativeType.ordinal());
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Parcelable.Creator<MNGResource> CREATOR = new Parcelable.Creator<MNGResource>() {
        @Override
        public MNGResource createFromParcel(Parcel source) {
            return new MNGResource(source);
        }

        @Override
        public MNGResource[] newArray(int size) {
            return new MNGResource[size];
        }
    };
}
