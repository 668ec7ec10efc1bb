/*
 * Builds the small ad-choices badge, a transparent clickable container holding one icon loaded
 * from an image URL, which opens a second URL when tapped. The constructor stores both URLs and
 * builds the whole view at once, so the URLs cannot be changed afterwards.
 */
package com.soltebex.sdk.nativead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.soltebex.sdk.perf.util.ActionType;
import com.soltebex.sdk.perf.util.SdkUtils;
import com.soltebex.sdk.perf.view.SafeImageView;

@SuppressLint("ViewConstructor")
public class MNGAdChoiceView extends RelativeLayout {

    private String mAdChoiceImageUrl;
    private String mAChoiceUrl;
    private Context mContext;

    public MNGAdChoiceView(Context context, String AdChoiceImageUrl, String achoiceUrl) {
        super(context);
        this.mAdChoiceImageUrl = AdChoiceImageUrl;
        this.mAChoiceUrl = achoiceUrl;
        this.mContext = context;
        initView();
    }

    private void initView() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(true);
        this.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int adChoicePaddingInDp = 2;
        // Converts dp to pixels with the context's density; at density 2, the 2dp padding becomes
        // 4px and the 20dp width becomes 40px.
        int adChoicePxPadding = (int) SdkUtils.dpToPx(adChoicePaddingInDp, mContext);
        int adChoiceImageHeightInDp = 20;
        int adChoicePxWidth = (int) SdkUtils.dpToPx(adChoiceImageHeightInDp, mContext);
        // The width is fixed and the height wraps, so with adjustViewBounds the height follows the
        // loaded image's aspect ratio.
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(adChoicePxWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.TOP | Gravity.END;

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        SafeImageView adChoiceIcon = new SafeImageView(mContext);
        adChoiceIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adChoiceIcon.setPadding(adChoicePxPadding, adChoicePxPadding, adChoicePxPadding, adChoicePxPadding);
        adChoiceIcon.setLayoutParams(badgeParams);
        adChoiceIcon.setAdjustViewBounds(true);
        linearLayout.addView(adChoiceIcon);
        this.addView(linearLayout);
        loadImage(adChoiceIcon);
        onBadgeClicked();
    }

    private void loadImage(SafeImageView adChoiceIcon) {
        // A null or empty image URL leaves the icon blank but still clickable.
        if(mAdChoiceImageUrl != null && !mAdChoiceImageUrl.isEmpty()) {
            try {
                Glide.with(mContext).load(mAdChoiceImageUrl).into(adChoiceIcon);
            } catch (Exception e) {
                // Only exceptions thrown while the request starts are caught here; the icon is
                // then set to transparent.
                adChoiceIcon.setImageResource(android.R.color.transparent);
            }
        }
    }
    private void onBadgeClicked(){
        // The listener is set on the whole container rather than on the icon, so taps on the
        // padding also count.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty target URL a tap does nothing; otherwise the URL opens with
                // ActionType.EXTERNAL.
                if(mAChoiceUrl != null && !mAChoiceUrl.isEmpty()) {
                    SdkUtils.openUrl(mAChoiceUrl, ActionType.EXTERNAL, mContext);
                }
            }
        });
    }
}
