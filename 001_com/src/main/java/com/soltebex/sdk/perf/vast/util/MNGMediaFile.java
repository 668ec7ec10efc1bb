/*
 * Reads one media file node's width, height, type, text URL and apiFramework attribute into
 * fields. From these it decides whether the file is usable and whether it is VPAID. Parsing
 * happens only in the node constructor. The Parcel form carries only the parsed fields and
 * rebuilds the object with a null node.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

public class MNGMediaFile extends XmlNodeReader implements Parcelable {
    private static final List supportedMimeTypes = Arrays.asList(
            "video/mp4",
            "video/3gpp",
            "application/javascript"
    );

    /**
     * The sizes are boxed so they can hold null; isValid rejects null, and writeValue carries it
     * through a Parcel.
     */
    private Integer width;
    private Integer height;
    private String mediaUrl;
    private String mimeType;
    private boolean vpaid = false;


    public MNGMediaFile(Node node) {
        super(node);

        width = this.getIntAttribute(super.node, "width");
        height = this.getIntAttribute(super.node, "height");
        mimeType = this.getAttribute(super.node, "type"); // admits null
        mediaUrl = this.getNodeText(super.node);

        // Only an apiFramework value exactly equal to "VPAID" sets the flag. Any other value or a
        // missing attribute leaves vpaid false.
        if(this.getAttribute(super.node, "apiFramework") != null && "VPAID".equals(this.getAttribute(super.node, "apiFramework"))){
            vpaid = true;
        }
    }

    protected MNGMediaFile(Parcel in) {
        super(null);
        // readValue returns the boxed Integer or null, matching the writeValue calls in
        // writeToParcel, so null sizes survive the round trip.
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        mediaUrl = in.readString();
        mimeType = in.readString();
        vpaid = in.readByte() != 0;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public String toString() {
        return "MNGMediaFile [mWidthDP="
                + width + ", mHeightDP="
                + height + ", mMediaUrl="
                + mediaUrl + ", mType="
                + mimeType + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeString(mediaUrl);
        dest.writeString(mimeType);
        dest.writeByte((byte) (vpaid ? 1 : 0));
    }

    public static final Parcelable.Creator<MNGMediaFile> CREATOR = new Parcelable.Creator<MNGMediaFile>() {
        @Override
        public MNGMediaFile createFromParcel(Parcel source) {
            return new MNGMediaFile(source);
        }

        @Override
        public MNGMediaFile[] newArray(int size) {
            return new MNGMediaFile[size];
        }
    };

    public boolean isValid() {
        // All checks must pass, and the mime match is exact string equality. A file of type
        // "video/mp4" with a non-empty URL and size 640x360 is valid. Width 0, a null height or
        // the type "video/webm" makes it invalid.
        return supportedMimeTypes.contains(mimeType)
                && !TextUtils.isEmpty(mediaUrl)
                && width != null
                && height != null
                && width > 0
                && height > 0;
    }

    public boolean isVpaid() {
        return vpaid;
    }
}
