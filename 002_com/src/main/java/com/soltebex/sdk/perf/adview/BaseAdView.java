package com.soltebex.sdk.perf.adview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.request.AdRequestThread;
import com.soltebex.sdk.perf.util.Gender;
import com.soltebex.sdk.perf.util.MNGAdSize;
import com.soltebex.sdk.perf.util.SdkUtils;

/**
 * Base for fixed-size ad views. Sizes are given in dp and turned into pixel layout params; the
 * class also holds the targeting values for the ad request.
 */
public abstract class BaseAdView extends FrameLayout {

    protected int width;
    protected int height;
    protected Handler handler;
    protected String adUnitId;
    protected AdRequestThread request;
    protected BroadcastReceiver receiver;
    protected MNGAdSize adSize;
    protected String age;
    protected String zip;
    protected Location location;
    protected Gender gender;
    protected String keyWords;

    public BaseAdView(Context context, String adUnitId, MNGAdSize adSize) {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        // -1 means: use the full screen width
        if(this.adSize.getWidth() == -1) {
            // The screen width is written back into the adSize object, so the caller's instance
            // changes as well.
            this.adSize.setWidth(SdkUtils.getScreenWidthDp(context));
        }
        // The handler is bound to the main looper, so posted work runs on the UI thread whichever
        // thread built the view.
        this.handler = new Handler(context.getMainLooper());
        // This constructor leaves the width and height fields at 0; the size lives only in adSize.
        // The int cast truncates, e.g. 50.75 px becomes 50.
        int width = (int) SdkUtils.dpToPx(this.adSize.getWidth(), context);
        int height = (int) SdkUtils.dpToPx(this.adSize.getHeight(), context);
        this.setLayoutParams(new FrameLayout.LayoutParams(width, height));

    }

    public BaseAdView(Context context, String adUnitId, int width, int height) {
        super(context);
        this.adUnitId = adUnitId;
        // -1 means: use the full screen width
        if(width == -1) {
            width = SdkUtils.getScreenWidthDp(context);
        }
        // The fields keep dp values; the local variables are then reused for pixels.
        this.width = width;
        this.height = height;
        this.handler = new Handler(context.getMainLooper());
        // Same truncation as the other constructor: a fractional pixel result is cut down to the
        // integer below.
        width = (int) SdkUtils.dpToPx(width, context);
        height = (int) SdkUtils.dpToPx(height, context);
        this.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    /**
     * Gets the age used for ad target.
     *
     * @return age used for ad target.
     * @see #setAge(String).
     */
    public String getAge() {
        return age;
    }

    /**
     * Set the age used for ad target. <br>
     * Default set to {@null}
     *
     * @param age the age to set in ad request.
     */
    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Gets the zip code used for ad target.
     *
     * @return zip code used for ad target.
     * @see #setZip(String).
     */
    public String getZip() {
        return zip;
    }

    /**
     * Set the zip code used for ad target. <br>
     * Default set to {@null}
     *
     * @param zip the zip code to set in ad request.
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Gets the user location used for ad target.
     *
     * @return the user location used for ad target.
     * @see #setLocation(Location).
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Set the user location used for ad target. <br>
     * Default set to {@null}
     *
     * @param location the user location to set in ad request.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Gets the gender used for ad target.
     *
     * @return the gender used for ad target.
     * @see #setGender(Gender).
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * Set the gender used for ad target. <br>
     * Default set to {@null}
     *
     * @param gender the gender to set in ad request.
     */
    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Gets the Keywords used for ad target.
     *
     * @return the key words used for ad target.
     * @see #setKeyWords(String).
     */
    public String getKeyWords() {
        return keyWords;
    }

    /**
     * Set the keywords used for ad target. <br>
     * Default set to {@null}
     *
     * @param keyWords the key words to set in ad request.
     */
    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }
}
