package com.soltebex;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGPriceType;
import com.soltebex.util.MNGUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Holds the information used to construct a native ad view.
 */
public class MNGNativeObject {

    private String mTitle;
    private String mSocialContext;
    private String mBody;
    private String mCallToAction;
    private Bitmap mBadge;
    /**
     * The URL fields start as NO_URL_FOUND, not null, so getters never return null unless a setter
     * stores it.
     */
    private String mAdIconUrl = NO_URL_FOUND;
    private String mAdCoverImageUrl = NO_URL_FOUND;
    /**
     * -1 means no rating was supplied.
     */
    private double mStarRating = -1;
    private MNGPriceType mPriceType = MNGPriceType.MNGPriceTypeUnknown;
    private String mPriceText;

    private Context mContext;

    private Bitmap mCoverBitmap;
    private ImageView mCoverImage;
    private static final String NO_URL_FOUND = "http://";
    private Handler mUIHandler;

    private MNGNativeObjectListener mNativeObjectListener;

    private static final String TAG = MNGNativeObject.class.getSimpleName();

    MNGNativeObject(Context context, MNGNativeObjectListener nativeObjectListener) {
        mBadge = null;
        mPriceText = "";
        mContext = context;
        mNativeObjectListener = nativeObjectListener;
    }

    /**
     * Optional declaration. Used to set the clickable view of the ad.
     *
     * @param clickableView - A reference to the Ad's click button.
     */
    public void registerViewForInteraction(Button clickableView) {
        registerViewForInteraction((View) clickableView);
    }

    /**
     * Optional declaration. Used to set the clickable view of the ad.
     *
     * @param clickableView - A reference to the Ad's click text view.
     */
    public void registerViewForInteraction(TextView clickableView) {
        registerViewForInteraction((View) clickableView);
    }

    /**
     * Optional declaration. Used to set the clickable view of the ad.
     *
     * @param clickableView - A reference to the Ad's click image view.
     */
    public void registerViewForInteraction(ImageView clickableView) {
        registerViewForInteraction((View) clickableView);
    }

    /**
     * Passes the clickable view on to the listener.
     *
     * @param view - The view that should react to clicks.
     */
    private void registerViewForInteraction(View view) {
        // A null view is only logged. The listener may also be null, in which case registration is
        // dropped.
        if (view == null) {
            MNGDebugLog.w(TAG, "Ad click view is null");
            return;
        }
        if (mNativeObjectListener != null) {
            mNativeObjectListener.registerViewForInteraction(view);
        }
        return;
    }

    /**
     * Optional declaration. Used to specify an existing view in the hierarchy that should hold the ad's media.
     * @param mediaView - the container view for the ad's media.
     */
    public void setMediaContainer(ViewGroup mediaView) {
        // Same rules as registerViewForInteraction: null is logged, and a missing listener drops
        // the call.
        if (mediaView == null) {
            MNGDebugLog.w(TAG, "register media view container is null");
            return;
        }
        if (mNativeObjectListener != null) {
            mNativeObjectListener.setMediaContainer(mediaView);
        }
        return;
    }

    /**
     * Used to display the ad's cover image.
     *
     * @param parent - The Parent view to which cover image will be attached
     */
    void displayCoverIamge(ViewGroup parent) {
        // Must run on the UI thread because it adds a view to parent. Each call starts a new
        // download thread.
        mCoverImage = new ImageView(mContext);

        ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        mCoverImage.setLayoutParams(mLayoutParams);
        parent.addView(mCoverImage);
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        parent.requestLayout();
        // Bound to the main looper so the decoded bitmap is set on the UI thread.
        mUIHandler = new Handler(mContext.getMainLooper());

        new MNGLoadingImageTask().start();

    }

    /**
     * Builds the "Ad" label shown with a native ad.
     *
     * @param mContext - The context used to create the view
     * @return TextView holding the "Ad" label
     */
    @TargetApi(16)
    static TextView getAd(Context mContext) {
        TextView mTextvView = new TextView(mContext);
        // The spaces pad the grey rounded background around the label.
        mTextvView.setText("    Ad    ");
        mTextvView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextvView.setLayoutParams(new RelativeLayout.LayoutParams(-2,
                -2));
        mTextvView.setTextColor(Color.WHITE);
        mTextvView.setTextSize(20f);

        GradientDrawable mAdBackground = new GradientDrawable();
        mAdBackground.setColor(Color.GRAY);
        mAdBackground.setCornerRadius(MNGUtils.convertDpToPixel(10, mContext));
        mAdBackground.setStroke(2, Color.TRANSPARENT);

        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        // @TargetApi(16) covers this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // API 15
            mTextvView.setBackgroundDrawable(mAdBackground);
        } else {
            mTextvView.setBackground(mAdBackground);
        }
        return mTextvView;
    }

    /**
     * Used to display Flurry Badge image with a native ad view.
     *
     * @param mContext - The context used to create the views
     * @param mBadgeUrl - The URL of the Flurry badge. If recevied from ad server
     * URL not null. Otherwise it will be null.
     * @return a view group that contains a native ad and an image if the url is not null.
     * Otherwise it would return a view that contains a native ad.
     */
    static View getFlurryBadge(Context mContext, String mBadgeUrl) {
        // With a null badge URL only the "Ad" label is returned, not a container.
        if (mBadgeUrl != null) {

            LinearLayout mContainer = new LinearLayout(mContext);
            mContainer.setOrientation(LinearLayout.HORIZONTAL);
            mContainer.setGravity(Gravity.CENTER_VERTICAL);
            mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            mContainer.addView(getAd(mContext));

            ImageView mSponsoredMarker = new ImageView(mContext);

            Uri imgUri = Uri.parse(mBadgeUrl);
            mSponsoredMarker.setImageURI(imgUri);
            // The badge is a 30dp square next to the label.
            int width = (int) MNGUtils.convertDpToPixel(30, mContext);
            mSponsoredMarker.setLayoutParams(new ViewGroup.LayoutParams(width, width));

            mContainer.addView(mSponsoredMarker);

            return mContainer;
        } else {
            return getAd(mContext);
        }

    }

    void destroy() {
        // Clearing the view makes a load that finishes later skip setImageBitmap.
        mCoverImage = null;
    }

    public String getAdIconUrl() {
        return mAdIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.mAdIconUrl = adIconUrl;
    }

    public String getAdCoverImageUrl() {
        return mAdCoverImageUrl;
    }

    public void setAdCoverImageUrl(String adCoverImageUrl) {
        this.mAdCoverImageUrl = adCoverImageUrl;
    }

    public double getStarRating() {
        return mStarRating;
    }

    public void setStarRating(double starRating) {
        this.mStarRating = starRating;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSocialContext() {
        return mSocialContext;
    }

    public void setSocialContext(String socialContext) {
        this.mSocialContext = socialContext;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String mBody) {
        this.mBody = mBody;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public void setCallToAction(String callToAction) {
        this.mCallToAction = callToAction;
    }

    public Bitmap getBadge() {
        return mBadge;
    }

    public void setBadge(Bitmap nativeBadge) {
        mBadge = nativeBadge;
    }

    public MNGPriceType getPriceType() {
        return mPriceType;
    }

    public void setPriceType(MNGPriceType mPriceType) {
        this.mPriceType = mPriceType;
    }

    public String getPriceText() {
        return mPriceText;
    }

    public void setPriceText(String mPriceValue) {
        this.mPriceText = mPriceValue;
    }

    private class MNGLoadingImageTask extends Thread {
        @Override
        public void run() {
            super.run();
            mCoverBitmap = getImageFromUrl(mAdCoverImageUrl);
            // Nothing is posted when decoding failed or no handler was set.
            if (mCoverBitmap != null && mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCoverImage != null) {
                            // Taller-than-wide images switch to CENTER_INSIDE so they are shown
                            // whole instead of cropped.
                            if (mCoverBitmap.getHeight() > mCoverBitmap.getWidth()) {
                                mCoverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                            mCoverImage.setImageBitmap(mCoverBitmap);
                        }
                    }

                });
            }
        }

        private Bitmap getImageFromUrl(String url) {
            try {
                MNGDebugLog.d(TAG, "loading image from url " + url);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                InputStream in = (InputStream) new URL(url).getContent();
                // read returns -1 at end of stream. The whole response is buffered in memory
                // before decoding.
                while ((len = in.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();


                // Two streams over the same bytes are needed because the bounds pass consumes the
                // first one.
                InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
                InputStream is2 = new ByteArrayInputStream(baos.toByteArray());
                //decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is1, null, o);
                is1.close();

                //find the correct scale value
                int IMAGE_MAX_SIZE = 700;
                int scale = 1;
                if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                    // Uses the smallest power of two that brings the longer side to 700 or less.
                    // 2000 gives ceil(log2(2000/700)) = 2, so scale is 4 and the result is 500.
                    // 1400 gives scale 2, so the result is 700.
                    scale = (int) Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE /
                            (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                Bitmap bitmap = BitmapFactory.decodeStream(is2, null, o2);
                is2.close();
                return bitmap;

            } catch (Exception e) {
                // Any failure, including an unset or unreachable URL, returns null and leaves the
                // cover empty.
                MNGDebugLog.e(TAG, "failed to load image " + e.toString());
            }
            return null;
        }
    }

    /**
     * Receives the views registered through the public methods of this object.
     */
    interface MNGNativeObjectListener {
        void registerViewForInteraction(View view);

        void setMediaContainer(ViewGroup mediaView);
    }

}
