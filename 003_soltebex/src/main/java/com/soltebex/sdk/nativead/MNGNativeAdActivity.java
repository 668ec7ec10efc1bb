/*
 * Shows a full-screen interstitial built from the ad response and two image files whose paths
 * arrive as intent extras. getAdView reads the extras, decodes the images, deletes the files and
 * wraps everything in a sushi view whose click and close events go to the base class's click
 * notification and to finish. finish releases that view before the activity closes.
 */
package com.soltebex.sdk.nativead;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.soltebex.sdk.MNGBaseInterstitialActivity;
import com.soltebex.sdk.appsfire.MNGAFSushiView;
import com.soltebex.sdk.util.MNGDebugLog;

import java.io.File;

/**
 * Interstitial activity used to present interstitial ad in full screen
 */
public class MNGNativeAdActivity extends MNGBaseInterstitialActivity {

    protected static final String TAG = MNGNativeAdActivity.class.getSimpleName();

    /**
     * Extra keys whose values are file paths, not image data.
     */
    protected static final String AD_ICON = "icon";

    protected static final String AD_SCREENSHOT = "screenshot";

    private Intent mIntent;

    private MNGAFSushiView mInterstitialAdView;

    protected void onCreate(Bundle savedInstanceState) {
        // The intent is stored before the base class's onCreate so it is already set for anything
        // that call triggers.
        mIntent = getIntent();
        super.onCreate(savedInstanceState);
    }

    /**
     * Finish activity, releasing the interstitial ad view
     */
    public void finish(){
        // Clearing the field after finishing the view means a second finish, for example from
        // onClosed, does not finish it twice.
        if(mInterstitialAdView != null){
            mInterstitialAdView.finish();
            mInterstitialAdView = null;
        }
        super.finish();
    }

    @Override
    public View getAdView() {
        try {

            // the sushi ad view presents the ad with the icon and screenshot decoded from files
            String iconFilename = mIntent.getExtras().getString(AD_ICON);
            Bitmap iconBm = BitmapFactory.decodeFile(iconFilename);
            String screenshotFilename = mIntent.getExtras().getString(AD_SCREENSHOT);
            Bitmap screenshotBm = BitmapFactory.decodeFile(screenshotFilename);

            // delete the internal files
            File iconFile = new File(iconFilename);
            // The files are removed right after decoding, so a later getAdView on the same intent
            // decodes nothing, since decodeFile returns null for a missing file.
            iconFile.delete();
            File screenshotFile = new File(screenshotFilename);
            screenshotFile.delete();

            mInterstitialAdView = new MNGAFSushiView(this, mAdResponse,iconBm,screenshotBm,
                    new MNGAFSushiView.EventListener() {
                        public void onClick() {
                            notfiyAdClicked();
                        }
                        public void onClosed() {
                            finish();
                        }
                    } );
            return mInterstitialAdView;
        }
        catch (Exception ex) {
            MNGDebugLog.e(TAG, "exception creating interstitial view: "+ex.toString(), ex);
        }
        catch (Error er) {
            MNGDebugLog.e(TAG, "exception creating interstitial view: "+er.toString(), er);
        }

        // Any exception or error, including missing extras, ends here with no view created.
        return null;
    }
}
