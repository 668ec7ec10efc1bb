/*
 * Holds the thresholds an ad view must reach to count as viewable: minimum visible width and
 * height, minimum visible percent, minimum alpha, and a time period. Values arrive as strings
 * through the public setters, which parse them and fall back to 0 when parsing fails. The size
 * arrives as one "WxH" string that is split and passed to the two private setters. The class is
 * Parcelable so Android can pass it between components, and the Parcel constructor reads the five
 * fields back in the order writeToParcel wrote them.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Parcel;
import android.os.Parcelable;

public class MAdvertiseViewabilitySettings implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor;
     * newArray only allocates an array whose slots are null.
     */
    public static final Creator<MAdvertiseViewabilitySettings> CREATOR = new Creator<MAdvertiseViewabilitySettings>() {
        public MAdvertiseViewabilitySettings createFromParcel(Parcel in) {
            return new MAdvertiseViewabilitySettings(in);
        }

        public MAdvertiseViewabilitySettings[] newArray(int size) {
            return new MAdvertiseViewabilitySettings[size];
        }
    };
    private int width;
    private int height;
    private int percent;
    private float period;
    private float alpha;

    /**
     * Must read width, height, percent, period and alpha in exactly the order writeToParcel writes
     * them; reordering one side without the other shifts every later field.
     */
    protected MAdvertiseViewabilitySettings(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.percent = in.readInt();
        this.period = in.readFloat();
        this.alpha = in.readFloat();
    }

    public MAdvertiseViewabilitySettings() {
    }

    /**
     * Text that is not a whole number, such as "abc" or "12.5", sets width to 0, which
     * ViewState.meetsSettings passes for any visible width.
     */
    private void setWidth(String widthString) {
        try {
            this.width = Integer.valueOf(widthString);
        } catch (NumberFormatException e) {
            this.width = 0;
        }
    }

    private void setHeight(String heigthString) {
        try {
            this.height = Integer.valueOf(heigthString);
        } catch (NumberFormatException e) {
            this.height = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.percent);
        dest.writeFloat(this.period);
        dest.writeFloat(this.alpha);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Splits on "x", so "300x250" gives width 300 and height 250; "300", "300x" or "300x250x1" do
     * not give exactly two parts and leave both dimensions unchanged, while "x250" gives width 0
     * because the empty part fails to parse.
     */
    public void setSize(String size) {
        String[] wh = size.split("x");
        if (wh.length != 2) return;

        this.setWidth(wh[0]);
        this.setHeight(wh[1]);
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Compared against ViewState's truncated whole-number percent; a value that fails to parse
     * becomes 0, which every state meets.
     */
    public void setPercent(String percentString) {
        try {
            this.percent = Integer.valueOf(percentString);
        } catch (NumberFormatException e) {
            this.percent = 0;
        }
    }

    /**
     * Stored in seconds, so 1.5 becomes 1500 ms; the int cast drops fractions of a millisecond, so
     * 0.0015 gives 1.
     */
    public int getPeriod() {
        //in millis
        return (int) (this.period * 1000);
    }

    public void setPeriod(String periodString) {
        try {
            this.period = Float.valueOf(periodString);
        } catch (NumberFormatException e) {
            this.period = 0;
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Compared against the product of the view's and its parent's alpha; a value that fails to
     * parse becomes 0, so any opacity passes.
     */
    public void setAlpha(String alphaString) {
        try {
            this.alpha = Float.valueOf(alphaString);
        } catch (NumberFormatException e) {
            this.alpha = 0;
        }
    }

    @Override
    public String toString() {
        return "{" +
                "width=" + width +
                ", height=" + height +
                ", percent=" + percent +
                ", period=" + period +
                ", alpha=" + alpha +
                '}';
    }
}
