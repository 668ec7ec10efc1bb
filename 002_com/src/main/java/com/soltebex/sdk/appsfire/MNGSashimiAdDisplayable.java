package com.soltebex.sdk.appsfire;

import android.content.Context;

import com.soltebex.sdk.appsfire.banner.BannerAdView;
import com.soltebex.sdk.appsfire.image.ImageUtils;
import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.MNGAdSize;

/**
 * Native ad that prefetches its images and builds tile and bar ad views.
 */
public class MNGSashimiAdDisplayable extends MNGNativeAd {

            /**
            * Prefetched icon image URL, available after successful load.
            */
            private String iconUrl;

            /**
            * Prefetched main image URL, available after successful load.
            */
            private String mainImageUrl;

            /**
            * True when {@link #loadAd()} must do nothing.
            */
            private boolean loadSuppressed;

            /**
            * Context used for loading images and building ad views.
            */
            private Context context;

            /**
            * True once the main image, respectively the icon image, has been loaded.
            */
            private boolean mainImageLoaded, iconLoaded;

            /**
            * True once a failure has been notified for the current load.
            */
            private boolean loadFailed;

            /**
            * Ornament ad that is loaded and ready to be added to a tile.
            */
            private AdLauncher tileAd;

            /**
            * Ornament ad that is loaded and ready to be added to a Bar.
            */
            private NativeAdWrapper barAd;

            /**
            * C'tor
            *
            */
            public MNGSashimiAdDisplayable(final Context context, final String id) {
            super(context, id);

            this.context = context;
            }

            /**
            * Release current ornament ad and displayable assets
            */
            private void releaseAds() {
            if (tileAd != null) {
                    tileAd.unregisterReceiver();
                }
            if (barAd != null) {
                    barAd.destroy();
                }
            }

            /**
            * To be called with each image loaded.
            * <p>Only when both images are loaded is notifyAdLoaded called.</p>
            *
            */
            private void notifyIfReady() {
                if (!mainImageLoaded || !iconLoaded) {
                    return;
                }
                mainImageLoaded = false;
                iconLoaded = false;
                notifyAdLoaded();
            }

            private void failLoad(final String message) {
                    if (loadFailed) {
                        return;
                    }
                    loadFailed = true;
                    notifyLoadAdFailed(new Exception(message));

            }

            /////////////////////////////////////////////
            // SUPER METHODS
            /////////////////////////////////////////////

            /**
            * See {@link MNGNativeAd#loadAd()}.
            * <p>Releases prefetched ornament ads and assets. Delegates call.</p>
            */
            @Override
            public void loadAd() {
                if (loadSuppressed) {
                    return;
                }
                releaseAds();
                super.loadAd();
            }

            /**
            * See {@link MNGNativeAd#destroy()}.
            * <p>Releases tile and bar ads.</p>
            */
            @Override
            public void destroy() {
                releaseAds();
                super.destroy();
            }

            /**
            * Prefetches the ornament ad images for the displayable.  Delegates if images are loaded.
            * see {@link #notifyIfReady()}
            */
            @Override
            protected void onMetadataLoaded() {
            MNGRequestAdResponse model = this.getAdResponse();
                mainImageLoaded = false;
                iconLoaded = false;
                loadFailed = false;
                if (model.getImageUrl() == null || model.getImageUrl().length() == 0
                        || model.getIconUrls() == null || model.getIconUrls().length == 0) {
                        failLoad("Missing image asset.");
                        return;
                }

                ImageUtils.getInstance().loadImage(context, model.getIconUrls()[0], new ImageUtils.ImageListener() {
                        @Override
                        public void onSuccess(final String imageUrl) {
                                iconUrl = imageUrl;
                                iconLoaded = true;
                                notifyIfReady();
                        }

                        @Override
                        public void onFailure(final Exception exception) {
                                failLoad(exception.getMessage());
                        }
                });
                ImageUtils.getInstance().loadImage(context, model.getImageUrl(), new ImageUtils.ImageListener() {
                        @Override
                        public void onSuccess(final String imageUrl) {
                                mainImageUrl = imageUrl;
                                mainImageLoaded = true;
                                notifyIfReady();
                        }

                        @Override
                        public void onFailure(final Exception exception) {
                                failLoad(exception.getMessage());
                        }
                });
            }

            /////////////////////////////////////////////
            // AdLauncher
            /////////////////////////////////////////////

            /**
            * Creates the tile ad, destroying any previous one.
            *
            * @return the new tile ad
            */
            public AdLauncher createTileAd(){
            if(tileAd != null) {
                    tileAd.unregisterReceiver();
                }
            tileAd = new AdLauncher(context, this);

            return tileAd;
            }

            public NativeAdWrapper createMinimalBarAd(final MNGAdSize adSize) {
            if(barAd != null) {
                    barAd.destroy();
                }
            return barAd = new NativeAdWrapper(context, this, adSize, BannerAdView.BannerStyle.Minimal);
            }

            public NativeAdWrapper createExtendedBarAd(final MNGAdSize adSize){
            if(barAd != null) {
                    barAd.destroy();
                }
            return barAd = new NativeAdWrapper(context, this, adSize, BannerAdView.BannerStyle.Extended);
            }

            /////////////////////////////////////////////
            // ACCESSORS
            /////////////////////////////////////////////

            /**
            * Returns true if loading is suppressed, false otherwise.
            *
            * @return the load suppressed value
            */
            public boolean getLoadSuppressed(){
            return loadSuppressed;
            }

            /**
            * Sets whether {@link #loadAd()} is suppressed.
            *
            * @param loadSuppressed parameter value
            */
            public void setLoadSuppressed(boolean loadSuppressed){
            this.loadSuppressed = loadSuppressed;
            }

    /**
     * Returns the cached main image URL on loaded state.
     *
     * @return the cached image URL
     */
    public String getMainImageUrl() {
        return mainImageUrl;
    }

    /**
     * Returns the cached icon image URL on loaded state.
     *
     * @return the cached image URL
     */
    public String getIconUrl() {
        return iconUrl;
    }
}
