/*
 * Holds the text, rating, price and image URLs of one native ad and draws its cover, icon,
 * ad-choice image, badge and video into views the caller supplies. The setters fill the fields.
 * displayCover creates an ImageView, keeps it in mCoverImage and then calls loadCoverImageUrl,
 * whose Glide callback fills that same view later, so the cover view must exist before the load
 * completes. Both the cover and icon callbacks pick a scale type by casting the loaded drawable to
 * BitmapDrawable, then to GifDrawable, and otherwise set it unchanged. Interaction registration
 * goes to the listener whenever one is set; impression, click and impression-listener calls are
 * forwarded only when the listener is a NativeAdTracker.
 */
package com.soltebex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.listener.NativeAdViewProvider;
import com.soltebex.nativead.NativeAdImpressionListener;
import com.soltebex.nativead.NativeAdTracker;
import com.soltebex.sdk.appsfire.util.AdUtils;
import com.soltebex.util.MNGDisplayType;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;

import java.util.Map;

public class MNGNativeObject {

    /**
     * Sentinel that counts as "no URL": displayCover and displayIcon treat it the same as a null
     * or empty string.
     */
    private static final String NO_URL_FOUND = "http://";

    /**
     * -1 marks a rating that was never set; it stays -1 until setStarRating is called.
     */
    private double mStarRating = -1;
    private MNGPriceType mPriceType = MNGPriceType.MNGPriceTypeUnknown;
    private MNGDisplayType mDisplayType = MNGDisplayType.MNGDisplayTypeUnknown;
    private String mPriceText = "";
    private String mCallToAction;
    private String mTitle;
    private String mSocialContext;
    private String mBody;

    /**
     * When true and a non-blank publisher name is passed, getBadge(Context, String) renders a text
     * badge instead of returning mBadge.
     */
    private boolean mUseDefaultBadge = true;
    private Bitmap mBadge;

    /**
     * Starts at the same literal as NO_URL_FOUND, so an icon URL that was never set reads as
     * absent.
     */
    private String mAdIconUrl = "http://";
    private String mAdCoverImageUrl = NO_URL_FOUND;
    /**
     * Created by displayCover and filled later by the Glide callback in loadCoverImageUrl; null
     * before displayCover and after destroy. The callback checks for null, so a load that finishes
     * after destroy changes nothing.
     */
    private ImageView mCoverImage;

    private Context mContext;
    private MNGNativeObjectListener mNativeObjectListener;
    /**
     * May be null, in which case getMediaView returns null.
     */
    @Nullable
    private final NativeAdViewProvider mNativeAdViewProvider;

    public MNGNativeObject(Context context, MNGNativeObjectListener listener, @Nullable NativeAdViewProvider nativeAdViewProvider) {
        mContext = context;
        mNativeObjectListener = listener;
        mNativeAdViewProvider = nativeAdViewProvider;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSocialContext(String context) {
        mSocialContext = context;
    }


    public void setBody(String body) {
        mBody = body;
    }


    public void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    public void setStarRating(double starRating) {
        mStarRating = starRating;
    }

    public void setPriceType(MNGPriceType priceType) {
        mPriceType = priceType;
    }

    public void setDisplayType(MNGDisplayType displayType) {
        mDisplayType = displayType;
    }

    public void setPriceText(String priceText) {
        mPriceText = priceText;
    }

    public void setUseDefaultBadge(boolean useDefaultBadge) {
        mUseDefaultBadge = useDefaultBadge;
    }

    public void setBadge(Bitmap badge) {
        mBadge = badge;
    }


    public void setAdCoverImageUrl(String imageUrl) {
        mAdCoverImageUrl = imageUrl;
    }

    public void setAdIconUrl(String iconUrl) {
        mAdIconUrl = iconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSocialContext() {
        return mSocialContext;
    }

    public String getBody() {
        return mBody;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public double getStarRating() {
        return mStarRating;
    }

    public MNGPriceType getPriceType() {
        return mPriceType;
    }

    public MNGDisplayType getDisplayType() {
        return mDisplayType;
    }

    public String getPriceText() {
        return mPriceText;
    }

    public Bitmap getBadge() {
        return mBadge;
    }

    /**
     * Returns mBadge when context is null, when pubName is null or only whitespace, or when the
     * default badge is turned off. Otherwise it renders the name as a gray rounded TextView and
     * turns that view into a Bitmap. Example: pubName "  " trims to empty, so mBadge is returned.
     */
    public Bitmap getBadge(Context context, String pubName) {
        if (context == null) {
            return getBadge();
        }

        if (pubName != null && !pubName.trim().isEmpty() && mUseDefaultBadge) {
            TextView textView = getBadge(pubName, context);
            return MNGUtils.getBitmapFromView(textView);
        } else { // default behaviour
            return getBadge();
        }
    }

    @TargetApi(16)
    public static TextView getBadge(Context context) {
        TextView view = new TextView(context);
        view.setText("    Ad    ");
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.setTextColor(Color.WHITE);
        view.setTextSize(20.0f);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.GRAY);
        // The 10dp radius is converted to pixels, so the rounding looks the same size at any
        // screen density.
        gradientDrawable.setCornerRadius(MNGUtils.convertDpToPixel(10.0f, context));
        gradientDrawable.setStroke(2, Color.TRANSPARENT);
        view.setBackground(gradientDrawable);

        return view;
    }

    @Deprecated
    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    @Deprecated
    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    /**
     * Returns quietly on a null container. removeAllViews runs first, so a repeated call replaces
     * the earlier cover instead of stacking a second ImageView.
     */
    public void displayCover(final ViewGroup goptView) {
        if (goptView == null) {
            return;
        }

        goptView.removeAllViews();
        mCoverImage = new ImageView(mContext);
        mCoverImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        goptView.addView(mCoverImage);
        goptView.requestLayout();

        if (mAdCoverImageUrl != null && !mAdCoverImageUrl.isEmpty() && !mAdCoverImageUrl.equals(NO_URL_FOUND)) {
            loadCoverImageUrl();
        } else {
            mCoverImage.setImageResource(android.R.color.transparent);
        }
    }

    public void displayIconEmpty(final ImageView icoptView) {
        if (icoptView == null) {
            return;
        }

        icoptView.setImageResource(android.R.color.transparent);
    }

    /**
     * Loads iconUrl with Glide only when mContext is set; with no context, nothing past the first
     * check happens. If building the request throws at once, the view is cleared to transparent.
     * The decoded drawable is routed to the displayIconDrawable overload that matches its type.
     */
    public void displayIcon(final ImageView iconView, String iconUrl) {
        if (iconUrl == null || iconUrl.isEmpty() || iconUrl.equals(NO_URL_FOUND)) {
            iconView.setImageResource(android.R.color.transparent);
        }

        if (mContext != null) {
            try {
                Glide.with(mContext)
                    .load(iconUrl)
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            setIconDrawable((Drawable) resource, transition);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        // A failed BitmapDrawable cast throws and moves on to the GifDrawable
                        // cast. If that also fails, the drawable is shown as it is, with no
                        // scale-type change.
                        public void setIconDrawable(Drawable drawable, Transition transition) {
                            try {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                displayIconDrawable(bitmapDrawable, iconView);
                            } catch (Exception e) {
                                try {
                                    GifDrawable gifDrawable = (GifDrawable) drawable;
                                    displayIconDrawable(gifDrawable, iconView);
                                } catch (Exception ex) {
                                    iconView.setImageDrawable(drawable);
                                }

                            }
                        }
                    });
            } catch (Exception ex) {
                iconView.setImageResource(android.R.color.transparent);
            }
        }

    }

    /**
     * Portrait bitmaps (height > width) switch to CENTER_INSIDE so the whole image shows; others
     * keep the CENTER_CROP set in setCoverDrawable. Example: 300x600 becomes CENTER_INSIDE, and
     * 600x300 stays cropped. A null drawable or bitmap falls back to the raw drawable.
     */
    private void displayCoverDrawable(BitmapDrawable bitmapDrawable, Drawable drawable) {
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            if (bitmapDrawable.getBitmap().getHeight() > bitmapDrawable.getBitmap().getWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(bitmapDrawable);
        } else {
            mCoverImage.setImageDrawable(drawable);
        }
    }

    /**
     * GIF version of the cover rule, comparing intrinsic height and width instead of bitmap size.
     */
    private void displayCoverDrawable(GifDrawable gifDrawable, Drawable drawable) {
        if (gifDrawable != null) {
            if (gifDrawable.getIntrinsicHeight() > gifDrawable.getIntrinsicWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(gifDrawable);
        } else {
            mCoverImage.setImageDrawable(drawable);
        }
    }

    /**
     * Both checks can apply, and the width test runs second, so it wins. Examples: 150x300 is
     * first set to CENTER_INSIDE, then CENTER_CROP; 100x200 stays CENTER_INSIDE; 200x100 becomes
     * CENTER_CROP; 100x100 keeps the view's existing scale type. A null bitmap leaves the view
     * untouched.
     */
    private void displayIconDrawable(BitmapDrawable bitmapDrawable, ImageView icoptView) {
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            if (bitmapDrawable.getBitmap().getHeight() > bitmapDrawable.getBitmap().getWidth()) {
                icoptView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (bitmapDrawable.getBitmap().getWidth() > 130) {
                icoptView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            icoptView.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Same icon rules as the bitmap overload, using intrinsic dimensions; a null GifDrawable
     * leaves the view untouched.
     */
    private void displayIconDrawable(GifDrawable gifDrawable, ImageView icoptView) {
        if (gifDrawable != null) {
            if (gifDrawable.getIntrinsicHeight() > gifDrawable.getIntrinsicWidth()) {
                icoptView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (gifDrawable.getIntrinsicWidth() > 130) {
                icoptView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            icoptView.setImageDrawable(gifDrawable);
        }
    }

    /**
     * Needs mCoverImage, which displayCover creates just before calling this. If building the
     * Glide request throws at once, the cover is cleared to transparent.
     */
    private void loadCoverImageUrl() {
        try {

            Glide.with(mContext)
                .load(mAdCoverImageUrl)
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                        setCoverDrawable((Drawable) resource, transition);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    public void setCoverDrawable(Drawable resource, Transition transition) {
                        if (mCoverImage != null) {
                            // CENTER_CROP is the default for covers. displayCoverDrawable only
                            // overrides it with CENTER_INSIDE for portrait images.
                            mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            try {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                                displayCoverDrawable(bitmapDrawable, resource);
                            } catch (Exception bitEx) {
                                try {
                                    GifDrawable gifDrawable = (GifDrawable) resource;
                                    displayCoverDrawable(gifDrawable, resource);
                                } catch (Exception gifEx) {
                                    mCoverImage.setImageDrawable(resource);
                                }
                            }
                        }
                    }
                });
        } catch (Exception ex) {
            mCoverImage.setImageResource(android.R.color.transparent);
        }
    }

    public void displayAdChoice(ImageView adView, @Nullable String adChoiceImageUrl) {
        if (adView == null) {
            return;
        }

        if (adChoiceImageUrl == null || adChoiceImageUrl.isEmpty()) {
            adView.setImageResource(0);
        } else {

            try {
                Glide.with(mContext)
                    .load(adChoiceImageUrl)
                    .into(adView);
            } catch (Exception ex) {
                adView.setImageResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Wraps the view from AdUtils.createVideoView in a full-size RelativeLayout and appends it.
     * Existing children are not removed, unlike displayCover, so each call adds another video
     * layer.
     */
    public void displayVideo(final ViewGroup videoView, String vastTag) {

        RelativeLayout linearLayout = new RelativeLayout(mContext);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View videoRelativeLayout = AdUtils.createVideoView(mContext, vastTag, 0, null);
        linearLayout.addView(videoRelativeLayout);

        videoView.addView(linearLayout);
        videoView.requestLayout();
    }

    /**
     * Does nothing without a CTA view or without a listener. Otherwise all four views are handed
     * to the listener unchanged.
     */
    public void registerViewForInteraction(MAdvertiseNativeContainer parentView, ViewGroup goptView, ImageView icoptView, View ctaView) {
        if (ctaView == null) {
            return;
        }

        if (mNativeObjectListener != null) {
            mNativeObjectListener.registerViewForInteraction(parentView, goptView, icoptView, ctaView);
        }
    }

    /**
     * Only drops the cover view reference, so a Glide callback that arrives later finds null and
     * skips it. The context and listener are kept.
     */
    public void destroy() {
        mCoverImage = null;
    }

    @TargetApi(16)
    public TextView getBadge(String pubName, Context context) {
        TextView view = new TextView(context);
        view.setText("    " + pubName + "    ");
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.setTextColor(Color.WHITE);
        view.setTextSize(20.0f);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.GRAY);
        gradientDrawable.setCornerRadius(MNGUtils.convertDpToPixel(10.0f, context));
        gradientDrawable.setStroke(2, Color.TRANSPARENT);
        view.setBackground(gradientDrawable);

        return view;
    }

    /**
     * Forwarded only when the listener is a NativeAdTracker; otherwise the impression is dropped
     * without any signal.
     */
    @Deprecated
    public void recordImpression(@NonNull Bundle bundle) {
        if (mNativeObjectListener instanceof NativeAdTracker)
            ((NativeAdTracker) mNativeObjectListener).recordImpression(bundle);
    }

    /**
     * Call this function whenever an impression is detected on the advertisement
     *
     * @param assetMap the assets of the advertisement
     */
    public void recordImpression(@NonNull Map<String, Object> assetMap) {
        if (mNativeObjectListener instanceof NativeAdTracker)
            ((NativeAdTracker) mNativeObjectListener).recordImpression(assetMap);
    }

    /**
     * Same forwarding rule as recordImpression: ignored unless the listener is a NativeAdTracker.
     */
    public void performClick(@NonNull Bundle bundle) {
        if (mNativeObjectListener instanceof NativeAdTracker)
            ((NativeAdTracker) mNativeObjectListener).performClick(bundle);
    }

    /**
     * Register a listener to track events
     *
     * @param nativeAdImpressionListener the implementation of the listener
     */
    public void setNativeAdImpressionListener(NativeAdImpressionListener nativeAdImpressionListener) {
        if (mNativeObjectListener instanceof NativeAdTracker)
            ((NativeAdTracker) mNativeObjectListener).setNativeAdImpressionListener(nativeAdImpressionListener);
    }

    /**
     * Delegates to the optional view provider and returns null when none was given to the
     * constructor.
     */
    @Nullable
    public View getMediaView() {
        if (mNativeAdViewProvider == null) {
            return null;
        }
        return mNativeAdViewProvider.mediaView();
    }

}
