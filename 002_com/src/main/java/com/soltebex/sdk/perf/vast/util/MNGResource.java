/*
 * Represents a companion image resource: a URL tagged with resource and creative types plus a
 * pixel size. The create factory is the filtering entry point: it returns an instance only for a
 * static resource with a URL and a supported image MIME type, and null otherwise. Enum fields are
 * parcelled as ordinals, with -1 for null, and read back by indexing values().
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public class MNGResource implements Parcelable {

    // Enums definitions
    public enum ResourceType {
        STATIC_RESOURCE
    }

    public enum CreativeType2 {
        IMAGE
    }

    /**
     * Matched exactly and case-sensitively against the resource's MIME type.
     */
    private static final List<String> SUPPORTED_IMAGE_TYPES = Arrays.asList(
            "image/jpeg",
            "image/png",
            "image/gif"
    );

    private String url;
    private ResourceType type;
    private CreativeType2 creativeType;
    private int width;
    private int height;

    public MNGResource(String resource, ResourceType type, CreativeType2 creativeType, int width, int height) {
        this.url = resource;
        this.type = type;
        this.creativeType = creativeType;
        this.width = width;
        this.height = height;
    }

    /**
     * The resource argument must be non-null, and callers must handle a null result. Example: a
     * static resource with a URL and image/png yields an IMAGE resource of the given size, while
     * image/svg+xml or a null URL yields null. Width and height pass through unchecked.
     */
    @Nullable
    public static MNGResource create(VastStaticResource resource, ResourceType resourceType, int width, int height) {
        /*
         * Create a new MNGResource if the resource information is valid
         */
        String url = resource.getUrl();
        String mimeType = resource.getMimeType();
        if (resourceType == ResourceType.STATIC_RESOURCE && url != null &&
                mimeType != null && SUPPORTED_IMAGE_TYPES.contains(mimeType)) {
            CreativeType2 creativeType = CreativeType2.IMAGE;
            return new MNGResource(url, resourceType, creativeType, width, height);
        }
        return null;
    }

    /* Getters */
    public String getUrl() {
        return url;
    }

    public ResourceType getType() {
        return type;
    }

    public CreativeType2 getCreativeType() {
        return creativeType;
    }

    @Override
    public String toString() {
        return "MNGResource [mResource=" + url + ", mType=" + type + ", mCreativeType=" + creativeType
                + ", mWidthDP=" + width + ", mHeightDP=" + height + "]";
    }


    /* Parcelable implementation */
    protected MNGResource(Parcel in) {
        url = in.readString();
        int tmpType = in.readInt();
        // -1 marks null, and any other value indexes values(), so writer and reader must share the
        // same constant order.
        type = tmpType == -1 ? null : ResourceType.values()[tmpType];
        int tmpCreativeType = in.readInt();
        creativeType = tmpCreativeType == -1 ? null : CreativeType2.values()[tmpCreativeType];
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // Example: STATIC_RESOURCE is written as 0 and null as -1.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(creativeType == null ? -1 : creativeType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<MNGResource> CREATOR = new Creator<MNGResource>() {
        @Override
        public MNGResource createFromParcel(Parcel in) {
            return new MNGResource(in);
        }

        @Override
        public MNGResource[] newArray(int size) {
            return new MNGResource[size];
        }
    };
}
