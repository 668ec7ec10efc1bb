/*
 * Shows a loaded native ad full screen as a NativeAdView2, built from the response held by
 * AdActivity plus icon and screenshot bitmaps decoded from file paths passed in an intent bundle.
 * The close button is hidden, so the activity finishes only when the ad view calls onAdClosed; a
 * click reports through notfiyAdClicked without closing.
 */
package com.soltebex.sdk.nativead;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.soltebex.sdk.appsfire.banner.NativeAdView2;
import com.soltebex.sdk.appsfire.listener.AdActionListener;
import com.soltebex.sdk.perf.adview.AdActivity;

public class MNGNativeAdActivity extends AdActivity {

    protected static final String TAG = MNGNativeAdActivity.class.getSimpleName();

    /**
     * Bundle key and entry keys under which the sender stores the icon and screenshot file paths.
     */
    public static final String BUNDLE_AD_EXTRA = "bundle_ad_extra";
    public static final String AD_ICON = "icon";
    public static final String AD_SCREENSHOT = "screenshot";

    private Intent mIntent;
    private NativeAdView2 mInterstitialAdView;
    String iconFilename;
    String screenshotFilename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mIntent = (Intent) getIntent();

        super.onCreate(savedInstanceState);

        if (mCloseableContainer != null) {
            //The close button is hidden; closing goes through the ad view's onAdClosed
            mCloseableContainer.hideCloseButton();
        }
    }

    @Override
    public void finish() {

        if (mInterstitialAdView != null) {
            mInterstitialAdView = null;
        }
        super.finish();
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @Override
    public View getAdView() {
        try {

            // Any failure, such as a missing bundle or a decode Error like running out of memory,
            // is caught below and yields a null view.
            Bundle bundle = (Bundle) getIntent().getBundleExtra(BUNDLE_AD_EXTRA);
            iconFilename = bundle.getString(AD_ICON);
            screenshotFilename = bundle.getString(AD_SCREENSHOT);

            Bitmap icon = BitmapFactory.decodeFile(iconFilename);
            Bitmap screenshot = BitmapFactory.decodeFile(screenshotFilename);

            mInterstitialAdView = new NativeAdView2(this, mAdResponse, icon, screenshot, new AdActionListener() {

                @Override
                public void onAdClosed() {

                    finish();
                }

                // Clicking does not finish the activity; closeTimer runs before the click is
                // reported.
                @Override
                public void onAdClicked() {

                    closeTimer();
                    notfiyAdClicked();
                }
            });

            return mInterstitialAdView;
        } catch (Exception | Error e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInterstitialAdView != null) {
            mInterstitialAdView = null;
        }
    }

}
