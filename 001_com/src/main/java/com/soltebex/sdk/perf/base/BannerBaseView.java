/*
 * Holds the state shared by banner views: the publisher id, the size in dp, a handler on the main
 * thread, and optional targeting values (keywords, age, zip, location, gender) set through plain
 * getters and setters. Each constructor turns a width of -1 into the screen width in dp, converts
 * both dimensions from dp to pixels and sets them as this frame's layout params, so the view has
 * its final size before any content is added.
 */
package com.soltebex.sdk.perf.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.FrameLayout;

import com.soltebex.sdk.perf.request.RequestThread;
import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGGender;
import com.soltebex.sdk.perf.util.MNGUtils;

public abstract class BannerBaseView extends FrameLayout {
	protected RequestThread mRequestThread;
	protected BroadcastReceiver mScreenStateReceiver;

	protected MNGAdSize mAdSize;

	/**
	 * The publisher id.
	 */
	protected String mPublisherId;

	protected int mDPWidth;
	protected int mDPHeight;

	protected Handler mHandler;

	/**
	 * The keywords.
	 */
	protected String mKeyWords;

	/**
	 * The age.
	 */
	protected String mAge;
	
	/**
	 * The Zip.
	 */
	protected String mZip;
	
	/**
	 * The Location
	 */
	protected Location mLocation;
	
	/**
	 * The Gender.
	 */
	protected MNGGender mGender;
	  
	public BannerBaseView(Context context, String publisherId, MNGAdSize adSize) {
        super(context);
        mPublisherId = publisherId; 
        mAdSize = adSize;
        // A width of -1 means full screen width; the new width is written into the MNGAdSize
        // object the caller passed in, since mAdSize refers to that same object.
        if(mAdSize.getWidth() == -1){
        	mAdSize.setWidth(MNGUtils.getScreenWidthDP(context));
        }
        // Work posted to this handler runs on the main thread, whichever thread posts it.
        mHandler = new Handler(context.getMainLooper());
		// The int cast drops any fractional pixel from the conversion.
		int widthPixel = (int) MNGUtils.convertDpToPixel(mAdSize.getWidth(), context);
		int heightPixel = (int) MNGUtils.convertDpToPixel(mAdSize.getHeight(), context);
        setLayoutParams(new LayoutParams(widthPixel, heightPixel));
    }
	
	/**
	 * Takes the dp size as plain numbers, stored in mDPWidth and mDPHeight; mAdSize stays null on
	 * this path.
	 */
	public BannerBaseView(Context context, String publisherId, int width, int height) {
        super(context);
        mPublisherId = publisherId; 
        if(width == -1){
        	width = MNGUtils.getScreenWidthDP(context);
        }
        mDPWidth = width;
        mDPHeight = height;

        mHandler = new Handler(context.getMainLooper());
		int widthPixel = (int) MNGUtils.convertDpToPixel(mDPWidth, context);
		int heightPixel = (int) MNGUtils.convertDpToPixel(mDPHeight, context);
        setLayoutParams(new LayoutParams(widthPixel, heightPixel));
    }
	
	public String getAge() {
		return mAge;
	}

	public void setAge(String age) {
		mAge = age;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public Location getLocation() {
		return mLocation;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}

	public MNGGender getGender() {
		return mGender;
	}

	public void setGender(MNGGender gender) {
		mGender = gender;
	}

	public String getKeyWords() {
		return mKeyWords;
	}

	public void setKeyWords(String keyWords) {
		mKeyWords = keyWords;
	}
}
