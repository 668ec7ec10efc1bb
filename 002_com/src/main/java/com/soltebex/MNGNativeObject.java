/*
 * Holds the text, rating, price and image URLs of one native ad and renders its parts into views
 * the caller supplies. Setters fill the fields, then the display methods read them. displayCover
 * creates an ImageView inside the given container and loads the cover URL with Glide. displayIcon
 * and displayAdChoice load into given ImageViews, and displayVideo wraps a view built by
 * ImageUtils. Loaded images are cast first to BitmapDrawable, then to GifDrawable, and each path
 * picks a scale type from the image's proportions; click registration goes to the listener given
 * at construction.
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
import android.os.Build;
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
import com.soltebex.sdk.appsfire.image.ImageUtils;
import com.soltebex.util.MNGDisplayType;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;

public class MNGNativeObject {

    /**
     * Marker for an absent image URL. Both URL fields start with it, and the display methods treat
     * it like null or empty.
     */
    private static final String NO_URL_FOUND = "http://";
    private String mTitle;
    private String mSocialContext;
    private String mBody;
    private String mCallToAction;
    /**
     * Stays -1 until setStarRating is called.
     */
    private double mStarRating = -1;
    private MNGPriceType mPriceType = MNGPriceType.MNGPriceTypeUnknown;
    private MNGDisplayType mDisplayType = MNGDisplayType.MNGDisplayTypeUnknown;
    private String mPriceText = "";
    /**
     * When false, getBadge(Context, String) returns the stored mBadge instead of generating a text
     * badge.
     */
    private boolean mUseDefaultBadge = true;
    private Bitmap mBadge;
    private String mAdIconUrl = NO_URL_FOUND;
    private String mAdCoverImageUrl = NO_URL_FOUND;
    /**
     * Refers only to the cover view created by the latest displayCover. The Glide callback writes
     * to it, and destroy nulls it so a late callback does nothing.
     */
    private ImageView mCoverImage;
    private android.content.Context mContext;
    private MNGNativeObjectListener mNativeObjectListener;

    public MNGNativeObject(android.content.Context context,
                           MNGNativeObjectListener MNGNativeObjectListener) {
        this.mContext = context;
        this.mNativeObjectListener = MNGNativeObjectListener;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setSocialContext(String socialContext) {
        this.mSocialContext = socialContext;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setCallToAction(String callToAction) {
        this.mCallToAction = callToAction;
    }

    public void setStarRating(double starRating) {
        this.mStarRating = starRating;
    }

    public void setPriceType(MNGPriceType type) {
        this.mPriceType = type;
    }

    public void setDisplayType(MNGDisplayType displayType) {
        this.mDisplayType = displayType;
    }

    public void setPriceText(String priceText) {
        this.mPriceText = priceText;
    }

    public void setUseDefaultBadge(boolean useDefaultBadge) {
        this.mUseDefaultBadge = useDefaultBadge;
    }

    public void setBadge(Bitmap badge) {
        this.mBadge = badge;
    }

    public void setAdCoverImageUrl(String adCoverImageUrl) {
        this.mAdCoverImageUrl = adCoverImageUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.mAdIconUrl = adIconUrl;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getSocialContext() {
        return this.mSocialContext;
    }

    public String getBody() {
        return this.mBody;
    }

    public String getCallToAction() {
        return this.mCallToAction;
    }

    public double getStarRating() {
        return this.mStarRating;
    }

    public MNGPriceType getPriceType() {
        return this.mPriceType;
    }

    public MNGDisplayType getDisplayType() {
        return this.mDisplayType;
    }

    public String getPriceText() {
        return this.mPriceText;
    }

    public Bitmap getBadge() {
        return this.mBadge;
    }

    /**
     * Generates a default badge from the given text, or returns the badge set on this object
     *
     * @param context            - context instance
     * @param badgeCallToActions - badge text e.g. "AD".
     * @return - generated badge bitmap with rounded corners, or the badge set on this object.
     */
    public Bitmap getBadge(Context context, String badgeCallToActions) {
        // Falls back to mBadge, which may be null, when no context is given, since building a
        // TextView needs one.
        if (context == null) {
            return getBadge();
        }
        // A null or blank text, or mUseDefaultBadge set to false, also returns mBadge. For
        // example, the text "  " trims to empty and yields mBadge.
        if ((badgeCallToActions == null) || (badgeCallToActions.trim().isEmpty()) || (!mUseDefaultBadge)) {
            return getBadge();
        }
        // Otherwise builds the padded text badge and renders that view to a bitmap through
        // MNGUtils.
        return MNGUtils.getBitmapFromView(getBadge(badgeCallToActions, context));
    }

    @Deprecated
    public String getAdIconUrl() {
        return this.mAdIconUrl;
    }

    @Deprecated
    public String getAdCoverImageUrl() {
        return this.mAdCoverImageUrl;
    }

    /**
     * Does nothing for a null container. Otherwise it removes the container's children first, so
     * repeated calls leave only one cover view.
     */
    public void displayCover(ViewGroup adCoverImageContent) {
        if (adCoverImageContent == null)
            return;
        adCoverImageContent.removeAllViews();

        // The view is added and laid out before any image arrives, so it fills the container at
        // full size while loading continues asynchronously.
        mCoverImage = new ImageView(this.mContext);
        mCoverImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adCoverImageContent.addView(mCoverImage);
        adCoverImageContent.requestLayout();

        // With no usable URL, the new view is left transparent and no network load starts.
        if (this.mAdCoverImageUrl == null || this.mAdCoverImageUrl.isEmpty() || this.mAdCoverImageUrl.equals(NO_URL_FOUND)) {
            mCoverImage.setImageResource(android.R.color.transparent);
        } else {
            loadCoverImageUrl();
        }

    }

    private void loadCoverImageUrl() {
        try {
            Glide.with(mContext).load(mAdCoverImageUrl).into(new CustomTarget<Drawable>() {

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    if (mCoverImage != null) {
                        // CENTER_CROP is the starting scale type; the drawable helpers may switch
                        // it to CENTER_INSIDE for portrait images.
                        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        try {
                            // try to cast image to Bitmapdrawable
                            BitmapDrawable bitmapImageOfBitmapDrawable = (BitmapDrawable) drawable;
                            displayCoverDrawable(bitmapImageOfBitmapDrawable, drawable);

                        } catch (Exception e) {
                            try {
                                // try to cast image to Gifdrawable
                                GifDrawable gifImageOfGifDrawable = (GifDrawable) drawable;
                                displayCoverDrawable(gifImageOfGifDrawable, drawable);
                            } catch (Exception ex) {
                                // just use image as it is
                                mCoverImage.setImageDrawable(drawable);
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            // Reached only if building the Glide request throws; the view already added is made
            // transparent.
            mCoverImage.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Without a backing Bitmap, the original drawable is shown unchanged. Otherwise a portrait
     * image, for example 600 high by 400 wide, switches to CENTER_INSIDE so it is shown whole
     * rather than cropped.
     */
    private void displayCoverDrawable(BitmapDrawable bitmapImageOfBitmapDrawable, Drawable drawable) {
        if (bitmapImageOfBitmapDrawable == null || bitmapImageOfBitmapDrawable.getBitmap() == null) {
            mCoverImage.setImageDrawable(drawable);
        } else {
            // swith to scale inside image if height is greater than width
            if (bitmapImageOfBitmapDrawable.getBitmap().getHeight() > bitmapImageOfBitmapDrawable.getBitmap().getWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(bitmapImageOfBitmapDrawable);
        }
    }

    /**
     * Same rule for GIFs, comparing intrinsic height with intrinsic width.
     */
    private void displayCoverDrawable(GifDrawable gifImageOfGifDrawable, Drawable drawable) {
        if (gifImageOfGifDrawable == null) {
            mCoverImage.setImageDrawable(drawable);
        } else {
            // swith to scale inside image if height is greater than width
            if (gifImageOfGifDrawable.getIntrinsicHeight() > gifImageOfGifDrawable.getIntrinsicWidth()) {
                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            mCoverImage.setImageDrawable(gifImageOfGifDrawable);
        }
    }


    /**
     * Clears an icon view to transparent and ignores a null view.
     */
    public void displayIconEmpty(ImageView adIconImage) {
        if (adIconImage == null)
            return;
        adIconImage.setImageResource(android.R.color.transparent);

    }

    /**
     * For a missing URL the view is first set transparent; the Glide load is then started whenever
     * a context exists.
     */
    public void displayIcon(ImageView adIconImage, String mAdIconUrl) {
        if (mAdIconUrl == null || mAdIconUrl.isEmpty() || mAdIconUrl.equals(NO_URL_FOUND)) {
            adIconImage.setImageResource(android.R.color.transparent);
        }
        if (mContext != null) {
            try {
                Glide.with(mContext).load(mAdIconUrl).into(new CustomTarget<Drawable>() {

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {

                        // Same cast cascade as the cover: bitmap first, then GIF, then the
                        // drawable as it is, all applied to the adIconImage passed in.
                        try {
                            // try to cast image to Bitmapdrawable
                            BitmapDrawable bitmapImageOfBitmapDrawable = (BitmapDrawable) drawable;
                            displayIconDrawable(bitmapImageOfBitmapDrawable, adIconImage);

                        } catch (Exception e) {
                            try {
                                // try to cast image to Gifdrawable
                                GifDrawable gifImageOfGifDrawable = (GifDrawable) drawable;
                                displayIconDrawable(gifImageOfGifDrawable, adIconImage);
                            } catch (Exception ex) {
                                // just use image as it is
                                adIconImage.setImageDrawable(drawable);
                            }
                        }

                    }
                });
            } catch (Exception e) {
                adIconImage.setImageResource(android.R.color.transparent);
            }
        }

    }

    /**
     * The rules apply in order, so the later one wins. A portrait bitmap gets CENTER_INSIDE, but
     * any bitmap wider than 130 pixels ends with CENTER_CROP; for example, 200 wide by 300 high
     * first becomes CENTER_INSIDE, then CENTER_CROP. A missing bitmap leaves the view untouched.
     */
    private void displayIconDrawable(BitmapDrawable bitmapImageOfBitmapDrawable, ImageView adIconImage) {
        if (bitmapImageOfBitmapDrawable == null || bitmapImageOfBitmapDrawable.getBitmap() == null) {
            return;
        } else {

            // swith to scale inside image if height is greater than width
            if (bitmapImageOfBitmapDrawable.getBitmap().getHeight() > bitmapImageOfBitmapDrawable.getBitmap().getWidth()) {
                adIconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            if (bitmapImageOfBitmapDrawable.getBitmap().getWidth() > 130) {
                adIconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            adIconImage.setImageDrawable(bitmapImageOfBitmapDrawable);

        }
    }

    /**
     * GIF version of the same two rules, using intrinsic sizes. For example, 100 wide by 150 high
     * keeps CENTER_INSIDE because 100 is not over 130.
     */
    private void displayIconDrawable(GifDrawable gifImageOfGifDrawable, ImageView adIconImage) {
        if (gifImageOfGifDrawable == null) {
            return;
        } else {

            // swith to scale inside image if height is greater than width
            if (gifImageOfGifDrawable.getIntrinsicHeight() > gifImageOfGifDrawable.getIntrinsicWidth()) {
                adIconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            if (gifImageOfGifDrawable.getIntrinsicWidth() > 130) {
                adIconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            adIconImage.setImageDrawable(gifImageOfGifDrawable);
        }
    }

    /**
     * A null view is ignored, and a null or empty URL clears the image with resource id 0.
     * Otherwise Glide loads straight into the view.
     */
    public void displayAdChoice(ImageView adChoiceView, String adChoiceUrl) {
        if (adChoiceView == null)
            return;
        if (adChoiceUrl == null || adChoiceUrl.isEmpty()) {
            adChoiceView.setImageResource(0);
        } else {
            try {
                Glide.with(mContext).load(adChoiceUrl).into(adChoiceView);
            } catch (Exception e) {
                adChoiceView.setImageResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Wraps the video view from ImageUtils in a full-size RelativeLayout and appends it. Unlike
     * displayCover, it does not clear existing children, so each call adds another layer.
     */
    public void displayVideo(ViewGroup videoContentView, String vastUrl) {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);

        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View videoView = ImageUtils.createVideoView(mContext, vastUrl, 0, null);
        relativeLayout.addView(videoView);

        videoContentView.addView(relativeLayout);
        videoContentView.requestLayout();

    }

    /**
     * Forwarded only when both clickTwoView and the listener exist. The other three arguments may
     * be null and are passed on as they are.
     */
    public void registerViewForInteraction(MAdvertiseNativeContainer nativeAdContainer,
                                           ViewGroup adMediaViewView, ImageView adIconImage, View clickTwoView) {
        // Check if the given clickable view is not null
        if (clickTwoView != null && this.mNativeObjectListener != null) {
            this.mNativeObjectListener.registerViewForInteraction(
                    nativeAdContainer, adMediaViewView, adIconImage, clickTwoView);
        }
    }

    /**
     * Clearing the reference makes a pending cover callback skip its work; the listener and
     * context stay referenced.
     */
    public void destroy() {
        mCoverImage = null;
    }

    /**
     * Static badge with fixed text, built the same way as the instance variant below. It uses bold
     * white 20sp text on a grey shape with a 10dp corner radius and a transparent 2px stroke.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static TextView getBadge(Context context) {

        TextView badge = new TextView(context);
        // Four spaces on each side widen the grey background around the text, since the badge sets
        // no padding.
        badge.setText("    Ad    ");
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(20);


        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GRAY);
        shape.setCornerRadius(MNGUtils.convertDpToPixel(10, context));
        shape.setStroke(2, Color.TRANSPARENT);

        badge.setBackground(shape);
        return badge;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public TextView getBadge(String badgeCallToActions, Context context) {

        TextView badge = new TextView(context);
        // The caller's text gets the same four-space margin; getBadge(Context, String) then
        // renders this view to a bitmap.
        badge.setText("    " + badgeCallToActions + "    ");
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(20);


        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GRAY);
        shape.setCornerRadius(MNGUtils.convertDpToPixel(10, context));
        shape.setStroke(2, Color.TRANSPARENT);

        badge.setBackground(shape);
        return badge;
    }
}
