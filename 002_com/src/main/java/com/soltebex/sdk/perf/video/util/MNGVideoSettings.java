/*
 * Holds the video options of an ad response (autoplay, audio mode, blur with its radius and
 * opacity, plus an optional reward) and carries them across a Parcel. Integer flags are read as
 * booleans by equality with 1, and numeric strings are parsed on each read, so the stored raw
 * values stay exactly as set.
 */
package com.soltebex.sdk.perf.video.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.perf.rewardedvideo.MAdvertiseReward;

/**
 * Video Settings Object to manage the video settings for the SDK.
 *
 */
public class MNGVideoSettings implements Parcelable {
    /**
     * Defaults used when a settings object is built with the no-argument constructor: autoplay and
     * blur on, audio muted, radius 15 and opacity 0.
     */
    private Integer autoplay     = 1;
    private String audio         = "muted";
    private Integer blur         = 1;
    private String radius        = "15";
    private String opacity       = "0";
    private MAdvertiseReward reward;

    public static final Creator<MNGVideoSettings> CREATOR = new Creator<MNGVideoSettings>() {
        @Override
        public MNGVideoSettings createFromParcel(Parcel in) {
            return new MNGVideoSettings(in);
        }

        @Override
        public MNGVideoSettings[] newArray(int size) {
            return new MNGVideoSettings[size];
        }
    };

    public MNGVideoSettings() {
    }

    protected MNGVideoSettings(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, and changing one order
        // without the other shifts every later field.
        this.autoplay = (Integer) in.readValue(Integer.class.getClassLoader());;
        this.audio = in.readString();
        this.blur = (Integer) in.readValue(Integer.class.getClassLoader());
        this.radius = in.readString();;
        this.opacity = in.readString();
        this.reward = in.readParcelable(MAdvertiseReward.class.getClassLoader());

    }

    // autoplay
    public boolean isAutoplay() {
        // The comparison unboxes autoplay, so it must be non-null; any value but 1, such as 0 or
        // 2, reads as false.
        return autoplay == 1;
    }

    public void setAutoplay(Integer autoplay) {
        this.autoplay = autoplay;
    }

    // audio
    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    // blur
    public boolean isBlur() {
        return blur == 1;
    }

    public void setBlur(Integer blur) {
        this.blur = blur;
    }

    // radius
    public float getRadius() {
        float aux = 0;
        try{
            // Parsed on each call: "15" gives 15.0, while text that is not a number, such as
            // "abc", gives 0.
            aux =  Float.valueOf(radius);
        } catch (NumberFormatException e) { }
        return aux;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    // opacity
    public float getOpacity() {
        float aux = 0;
		try{
            aux =  Float.valueOf(opacity);
        } catch (NumberFormatException e) { }
        return aux;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Integer with its type, so null flags survive the round trip.
        dest.writeValue(this.autoplay);
        dest.writeString(this.audio);
        dest.writeValue(this.blur);
        dest.writeString(this.radius);
        dest.writeString(this.opacity);
        dest.writeParcelable(this.reward, flags);

    }

    public void setReward(MAdvertiseReward reward) {
        this.reward = reward;
    }

    public MAdvertiseReward getReward(){return this.reward;}

    @Override
    public String toString() {
        // The reward is left out of this text.
        return "VideoSettings{" +
                "Autoplay=" + autoplay +
                ", Audio='" + audio + '\'' +
                ", Blur=" + blur +
                ", Radius='" + radius + '\'' +
                ", Opacity='" + opacity + '\'' +
                '}';
    }
}
