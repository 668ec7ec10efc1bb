/*
 * Shows a native ad full screen. getAdView reads the icon and screenshot file paths from the
 * launching intent's bundle, decodes them into bitmaps and wraps them with the ad response in an
 * AppsfireNativeAdView. A click in that view stops the close timer and reports the click. A close
 * from the view finishes the activity, and both finish and onDestroy drop the view reference.
 */
package com.soltebex.sdk.nativead;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.soltebex.sdk.appsfire.listener.AdActionListener;
import com.soltebex.sdk.appsfire.view.AppsfireNativeAdView;
import com.soltebex.sdk.perf.base.FullscreenAdActivity;

/**
 * Activity class to display native ads.
 */
public class MNGNativeAdActivity extends FullscreenAdActivity {
    protected static final String TAG = "MNGNativeAdActivity";
    public static final String BUNDLE_AD_EXTRA = "bundle_ad_extra";
    public static final String AD_ICON = "icon";
    public static final String AD_SCREENSHOT = "screenshot";
    private AppsfireNativeAdView mInterstitialAdView;
    private Intent mIntent;
    String iconFilename;
    String screenshotFilename;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
    	// The launching intent is captured before the base class runs its own onCreate.
    	mIntent = this.getIntent();
        super.onCreate(savedInstanceState);
        
        // The default close button is hidden, so the user closes the ad through the view's
        // onAdClosed callback.
        if(mCloseableContainer!=null) {
        	mCloseableContainer.hideCloseButton();
        }
    }
    
    @Override
    public void finish() {
    	if (mInterstitialAdView != null) {
    		mInterstitialAdView=null;
    	}
    	super.finish();
    }
    
    @Override
    public View getAdView() {
    	try {
	        Intent i = this.getIntent();
	        Bundle adExtra = i.getBundleExtra(BUNDLE_AD_EXTRA);
	        iconFilename = adExtra.getString(AD_ICON);
	        screenshotFilename = adExtra.getString(AD_SCREENSHOT);
	        // decodeFile returns null for a path it cannot read or decode, so either bitmap may
	        // reach the view as null.
	        Bitmap bmpIcon = BitmapFactory.decodeFile(iconFilename);
	        Bitmap bmpScreenshot = BitmapFactory.decodeFile(screenshotFilename);
            return mInterstitialAdView = new AppsfireNativeAdView(this, mAdResponse, bmpIcon, bmpScreenshot, 
            		new AdActionListener() {
						@Override
						public void onAdClicked() {
				        	closeTimer();
							notfiyAdClicked();
						}
						@Override
						public void onAdClosed() {
							finish();
						}
			});
    	} catch(Exception ex) {
    		// Any failure yields a null view instead of propagating, such as a missing
    		// BUNDLE_AD_EXTRA bundle causing a NullPointerException or an Error raised while
    		// decoding images.
    		return null;
        }catch(Error error) {
            return null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInterstitialAdView != null) {
        	mInterstitialAdView=null;
        }
    }
}
