/*
 * Builds a small clickable badge: a transparent layout holding one image view sized in
 * density-independent units. The image is loaded from the given image URL with Glide, and tapping
 * the badge opens the given link. The views, the image load and the click listener are all set up
 * once, from the constructor.
 */
package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.soltebex.sdk.perf.util.MNGUtils;
import com.soltebex.sdk.perf.view.AdImageView;
import com.soltebex.sdk.util.MNGAdClickType;

public class MNGAdChoiceView extends RelativeLayout {
    private Context mContext;
    /**
     * Both URLs may be null or empty; in that case no image loads and a tap does nothing.
     */
    private String mAdChoiceImageUrl;
    private String mAChoiceUrl;

    public MNGAdChoiceView(Context context, String adChoiceImageUrl, String adChoiceUrl) {
        super(context);
        this.mAdChoiceImageUrl = adChoiceImageUrl;
        this.mAChoiceUrl = adChoiceUrl;
        this.mContext = context;

        initView();
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        // 2 dp of padding and a 20 dp width, converted to pixels for the current screen by
        // MNGUtils.
        int mBadgePadding = (int)MNGUtils.convertDpToPixel(2f,mContext);
        int mBadgeWidth = (int)MNGUtils.convertDpToPixel(20f,mContext);
        // The width is fixed while the height wraps; with adjustViewBounds set below, the height
        // follows the image's aspect ratio.
        LinearLayout.LayoutParams badgeImageViewParams = new LinearLayout.LayoutParams(mBadgeWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        badgeImageViewParams.gravity = Gravity.END | Gravity.TOP;


        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AdImageView badgeImageView = new AdImageView(mContext);
        badgeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        badgeImageView.setPadding(mBadgePadding, mBadgePadding, mBadgePadding, mBadgePadding);
        badgeImageView.setLayoutParams(badgeImageViewParams);
        badgeImageView.setAdjustViewBounds(true);

        linearLayout.addView(badgeImageView);
        this.addView(linearLayout);


        // Runs only once, here in the constructor, so later changes to the URL fields would not
        // take effect.
        loadImage(badgeImageView);
        onBadgeClicked();


    }

    private void loadImage(AdImageView imageView) {

        if(mAdChoiceImageUrl != null && !mAdChoiceImageUrl.isEmpty() ){
            try {
                // If Glide throws while starting the load, the image view is set to a transparent
                // resource instead.
                Glide.with(mContext).load(mAdChoiceImageUrl).into(imageView);
            } catch (Exception e){
                imageView.setImageResource(android.R.color.transparent);
            }
        }
    }


    private void onBadgeClicked() {
        // The listener sits on the whole badge container, not just the image, so a tap anywhere on
        // the badge opens the link as an external click.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAChoiceUrl != null && !mAChoiceUrl.isEmpty()) {
                    MNGUtils.openUrl(mAChoiceUrl, MNGAdClickType.EXTERNAL, mContext);
                }
            }
        });

    }

}
