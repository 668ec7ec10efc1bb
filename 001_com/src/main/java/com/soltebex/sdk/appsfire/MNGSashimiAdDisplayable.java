/*
 * A native ad that, once its metadata arrives, downloads the first screenshot and the icon through
 * the shared ImageLoader. It reports success only after both downloads finish, and it reports only
 * the first failure of a load. The local file paths of the images are exposed to the tracker and
 * views it creates. Each create method destroys the previous instance, so at most one tracker and
 * one ad view are held. loadAd and destroy release both before delegating to the base class, and
 * the blocked flag turns loadAd into a no-op.
 */
package com.soltebex.sdk.appsfire;

import android.content.Context;

import com.soltebex.sdk.appsfire.util.ImageLoader;
import com.soltebex.sdk.appsfire.util.ImageLoader.ImageLoadCallback;
import com.soltebex.sdk.appsfire.view.style.AdViewStyle;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGAdSize;

public class MNGSashimiAdDisplayable extends MNGNativeAd {
    
    private Context context;
    private boolean iconLoaded;
    private boolean screenshotLoaded;
    /**
     * When true, loadAd returns without releasing resources or starting a new request.
     */
    private boolean adLoadBlocked;
    /**
     * Set by the first failure of a load so that later failures in the same load are not reported
     * again; cleared in onMetadataLoaded.
     */
    private boolean assetLoadFailed;
    private String iconUrl;
    private String screenshotUrl;
    private SashimiTracker tracker;
    private SashimiAdView adView;

    public MNGSashimiAdDisplayable(Context context, String adSpotId) {
        super(context, adSpotId);
        this.context = context;
    }
    
    private void releaseResources() {
        if (tracker != null) {
            tracker.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
    }
    
    // Notifies the load once both the icon and the screenshot are available.
    private void checkAssetsLoaded() {
        if (iconLoaded && screenshotLoaded) {
            // Clearing both flags before notifying keeps a later stray success from producing a
            // second loaded notification.
            iconLoaded = false;
            screenshotLoaded = false;
            notifyAdLoaded();
        }
    }
    
    private void failWithMessage(String message) {
        if (assetLoadFailed) {
            return;
        }
        assetLoadFailed = true;
        notifyLoadAdFailed(new Exception(message));
    }
    
    @Override
    public void loadAd() {
        if (adLoadBlocked) {
            return;
        }
        
        // Tears down the tracker and view built for the previous ad before a new ad is requested.
        releaseResources();
        super.loadAd();
    }
    
    @Override
    public void destroy() {
        releaseResources();
        super.destroy();
    }
    
    public SashimiTracker createTracker() {
        if (tracker != null) {
            tracker.destroy();
        }
        tracker = new SashimiTracker(context, this);
        return tracker;
    }
    
    public SashimiAdView createMinimalAdView(MNGAdSize size) {
        if (adView != null) {
            adView.destroy();
        }
        adView = new SashimiAdView(context, this, size, AdViewStyle.Minimal);
        return adView;
    }
    
    public SashimiAdView createExtendedAdView(MNGAdSize size) {
        if (adView != null) {
            adView.destroy();
        }
        adView = new SashimiAdView(context, this, size, AdViewStyle.Extended);
        return adView;
    }
    
    public boolean isAdLoadBlocked() {
        return adLoadBlocked;
    }
    
    public void setAdLoadBlocked(boolean adLoadBlocked) {
        this.adLoadBlocked = adLoadBlocked;
    }
    
    public String getIconUrl() {
        return iconUrl;
    }
    
    public String getScreenshotUrl() {
        return screenshotUrl;
    }
    
    @Override
    protected void onMetadataLoaded() {
        MNGRequestAdResponse adResponse = getAdResponse();
        // Resets the per-load flags so results from an earlier load do not count toward this one.
        iconLoaded = false;
        screenshotLoaded = false;
        assetLoadFailed = false;
        // An icon URL and at least one screenshot URL are required; a null or empty value fails
        // the load before any download starts.
        if (adResponse.getScreenshotURLs() == null || adResponse.getScreenshotURLs().length == 0
                || adResponse.getIconURL() == null || adResponse.getIconURL().length() == 0) {
            failWithMessage("Missing image asset.");
            return;
        }
        
        // The two downloads run independently, and whichever finishes second triggers the loaded
        // notification. Only index 0 of the screenshot array is used.
        ImageLoader.getInstance().loadImage(context, adResponse.getScreenshotURLs()[0], new ImageLoadCallback() {
            
            @Override
            public void onSuccess(String filePath) {
                // Stores the local file path returned by the loader, not the remote URL.
                screenshotUrl = filePath;
                screenshotLoaded = true;
                checkAssetsLoaded();
            }
            
            @Override
            public void onFailure(Exception exception) {
                // If the other image already succeeded, the load still fails, because the loaded
                // check needs both flags set.
                failWithMessage(exception.getMessage());
            }
        });
        
        ImageLoader.getInstance().loadImage(context, adResponse.getIconURL(), new ImageLoadCallback() {
            
            @Override
            public void onSuccess(String filePath) {
                iconUrl = filePath;
                iconLoaded = true;
                checkAssetsLoaded();
            }
            
            @Override
            public void onFailure(Exception exception) {
                failWithMessage(exception.getMessage());
            }
        });
    }
}
