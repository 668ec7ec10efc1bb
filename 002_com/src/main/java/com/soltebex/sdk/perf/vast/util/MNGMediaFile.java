/*
 * Describes one media file read from a DOM node: its width, height, MIME type, URL text and
 * whether it declares a VPAID API framework. isValid accepts it only with a supported MIME type, a
 * non-empty URL and positive dimensions. Parcelling copies those fields but not the node, and the
 * restored copy is built with a null node.
 */
package com.soltebex.sdk.perf.vast.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

public class MNGMediaFile extends VastElement implements Parcelable {

    // Supported mime types
    private static final List<String> SUPPORTED_MIME_TYPES = Arrays.asList(
            "video/mp4",
            "video/3gpp",
            "application/javascript"
    );

    private Integer width;
    private Integer height;
    private String url;
    private String type;
    private boolean vpaid = false;

    /**
     * Size and type come from attributes of the node, and the URL from the node's text.
     */
    public MNGMediaFile(Node node) {
        super(node);
        width = getInteger(this.node, "width");
        height = getInteger(this.node, "height");
        type = getAttribute(this.node, "type");
        url = getText(this.node);
        if (getAttribute(this.node, "apiFramework") != null){
            // Only the exact, case-sensitive value VPAID sets the flag; any other framework leaves
            // it false.
            if("VPAID".equals(getAttribute(this.node, "apiFramework"))){
                vpaid = true;
            }
        }
    }

    /* Getters */
    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "MNGMediaFile [mWidthDP=" + width + ", mHeightDP=" + height + ", mMediaUrl=" + url + ", mType=" + type
                + "]";
    }

    /* Parcelable implementation */
    protected MNGMediaFile(Parcel in) {
        super(null);
        // readValue restores null as well as a number, matching writeValue in writeToParcel.
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        url = in.readString();
        type = in.readString();
        vpaid = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeByte((byte) (vpaid ? 1 : 0));
    }

    public static final Parcelable.Creator<MNGMediaFile> CREATOR = new Parcelable.Creator<MNGMediaFile>() {
        @Override
        public MNGMediaFile createFromParcel(Parcel in) {
            return new MNGMediaFile(in);
        }

        @Override
        public MNGMediaFile[] newArray(int size) {
            return new MNGMediaFile[size];
        }
    };

    /**
     * The null checks come before the comparisons so that null is never unboxed. Example: type
     * video/mp4 with a non-empty URL at 640 by 360 passes, while height 0 or type video/webm
     * fails. The VPAID flag plays no part.
     */
    public boolean isValid() {
        return SUPPORTED_MIME_TYPES.contains(type)
                && !TextUtils.isEmpty(url)
                && width != null && height != null
                && width > 0 && height > 0;
    }

    public boolean isVpaid() {
        return vpaid;
    }
}
