/*
 * Builds a full-screen native ad in code: a screenshot image, or a video container for video ads,
 * across the top, an icon centred below it, and a white content area holding the title and
 * description, a call-to-action label, two buttons and an optional ad badge. The constructor
 * replaces missing bitmaps with bundled defaults, loads fonts and localized strings, then builds
 * the views in a fixed order, because later views anchor to the ids and sizes that earlier ones
 * set. In landscape the same views are then repositioned. Button clicks go to the listener, and on
 * detach only the bitmaps passed in are recycled.
 */
package com.soltebex.sdk.appsfire.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.soltebex.R;
import com.soltebex.sdk.nativead.MNGNativeAdActivity;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.util.MNGAdPreferences;
import com.soltebex.sdk.perf.util.TypefaceLoader;
import com.soltebex.sdk.perf.view.AdImageView;
import com.soltebex.sdk.appsfire.global.AdConstants;
import com.soltebex.sdk.appsfire.listener.AdActionListener;
import com.soltebex.sdk.appsfire.language.LanguageStrings;
import com.soltebex.sdk.appsfire.util.AdUtils;

import java.util.Locale;

/**
 * AppsfireNativeAdView is a relative layout added in the MNGNativeAdActivity.
 */
public class AppsfireNativeAdView extends RelativeLayout {

    private Context context;
    private MNGRequestAdResponse adResponse;
    /**
     * Source of ids for views that other views anchor to through RelativeLayout rules. It starts
     * at 1 because an anchor of 0 means no anchor. buildLayout hands out 1 to the screenshot, 2 to
     * the icon container, 3 to the buttons and 4 to the text container.
     */
    private int nextViewId = 1;
    /**
     * Icon edge length in pixels, set by createImageContainer. createContentLayout and
     * adjustLayout read it, so they must run after that method.
     */
    private int imageSize;
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of the top media area in pixels, kept at a 16:9 ratio of the screen width.
     */
    private int videoHeight;

    private RelativeLayout videoContainerLayout;
    private RelativeLayout contentLayout;
    private LinearLayout buttonLayout;
    private RelativeLayout textContainerLayout;
    private LinearLayout textLayout;
    private AdImageView screenshotView;
    private AdImageView badgeView;
    private Drawable adBadgeDrawable;
    private TextView titleView;
    private RelativeLayout badgeLayout;
    private RelativeLayout imageLayout;
    private TextView ctaLabel;
    private Button primaryButton;
    private Button secondaryButton;
    private Bitmap icon;
    private Bitmap screenshot;
    private Typeface ctaTypeface;
    private Typeface titleTypeface;
    private Typeface descriptionTypeface;
    /**
     * True on tablets. Most dimensions are then multiplied by 1.5, or replaced with the tablet
     * constants.
     */
    private boolean scaled;
    private String primaryButtonText;
    private String headline = "";
    private String secondaryButtonText;
    /**
     * Set when the screenshot is a bundled default rather than the caller's bitmap, so
     * onDetachedFromWindow leaves it unrecycled.
     */
    private boolean usesDefaultScreenshot = false;
    /**
     * Icon counterpart of usesDefaultScreenshot.
     */
    private boolean usesDefaultIcon = false;
    private float[] hsv;
    /**
     * May be null, and both click handlers check for that.
     */
    private AdActionListener listener;
    private MNGAdPreferences preferences;
    private String language;


    public AppsfireNativeAdView(Context context, MNGRequestAdResponse nativeAd, Bitmap iconBitmap,
                                Bitmap screenshotBitmap, AdActionListener appsfireAdListener) {
        super(context);
        this.context = context;
        this.adResponse = nativeAd;
        this.icon = iconBitmap;
        this.screenshot = screenshotBitmap;

        // Tablet detection is done once here, and every later size calculation relies on the
        // resulting flag.
        if (AdUtils.getInstance().isTablet(context)) {
            scaled = true;
        }

        // A missing screenshot or icon is replaced with a bundled drawable, so the image views and
        // the colour derivation always get a bitmap, unless decoding itself fails.
        if (screenshot == null) {
            screenshot = BitmapFactory.decodeResource(getResources(),
                    R.drawable.default_screenshot);
            usesDefaultScreenshot = true;
        }

        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
            usesDefaultIcon = true;
        }

        // With no ad response, the hosting activity is finished and no views are built. The cast
        // requires the context to be an MNGNativeAdActivity.
        if (adResponse == null) {
            ((MNGNativeAdActivity) context).finish();
            return;
        }
        // Fonts are loaded before buildLayout, because the text views and buttons apply them as
        // they are created.
        ctaTypeface = TypefaceLoader.getInstance().loadTypeface(context, AdConstants.CTA_FONT);
        titleTypeface = TypefaceLoader.getInstance().loadTypeface(context, AdConstants.TITLE_FONT);
        descriptionTypeface = TypefaceLoader.getInstance().loadTypeface(context, AdConstants.DESCRIPTION_FONT);

        AdUtils.getInstance().loadAppInfos(context);
        preferences = new MNGAdPreferences(context);

        this.listener = appsfireAdListener;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        try {
            adBadgeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.adbadge, null);
        } catch (Exception ignored) {
        }
        // Localized strings must be set before buildLayout, since createButtonLayout puts them on
        // the buttons.
        loadLocalizedStrings();
        buildLayout();

        int orientation;
        // Landscape and reverse landscape both trigger repositioning. It happens only once, here
        // at construction, after the portrait layout exists.
        if ((orientation = AdUtils.getScreenOrientation(context)) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            adjustLayout();
        }
    }

    /**
     * For landscape rotation;
     */
    private void adjustLayout() {
        // Display metrics are read again so the landscape sizes use the current width and height.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        int contentLayoutHeight = AdUtils.dpToPx(AdConstants.LANDSCAPE_CONTENT_HEIGHT, context);
        int buttonPrimaryWidth = AdUtils.dpToPx(AdConstants.LANDSCAPE_BUTTON_WIDTH, context);
        int imageMarginLeft = AdUtils.dpToPx(AdConstants.LANDSCAPE_ICON_MARGIN, context);

        if (scaled) {
            // Tablet sizes are 1.5 times the phone values. A 200 px content height becomes 300 px.
            contentLayoutHeight = (int) (contentLayoutHeight * 1.5f);
            buttonPrimaryWidth = (int) (buttonPrimaryWidth * 1.5f);
            imageMarginLeft = (int) (imageMarginLeft * 1.5f);
        }

        // The text column is as wide as one button plus one icon. The button layout takes the rest
        // of the row to its right.
        int textLayoutWidth = buttonPrimaryWidth + imageSize;

        //Scale button layout.
        LayoutParams buttonLayoutParams =
                (LayoutParams) buttonLayout.getLayoutParams();
        // In landscape the buttons stop spanning the full width and fill the space right of the
        // text container. Left padding drops to 0 and right padding is reset to the unscaled
        // constant.
        buttonLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.addRule(RelativeLayout.RIGHT_OF, textContainerLayout.getId());
        buttonLayout.setPadding(0, buttonLayout.getPaddingTop(),
                AdUtils.dpToPx(AdConstants.BUTTON_LAYOUT_PADDING, context),
                buttonLayout.getPaddingBottom());

        buttonLayout.requestLayout();

        //Scale text container layout.
        textContainerLayout.getLayoutParams().width = textLayoutWidth;
        ((RelativeLayout.LayoutParams) textContainerLayout.getLayoutParams())
                .addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams) textContainerLayout.getLayoutParams())
                .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ((RelativeLayout.LayoutParams) textContainerLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(),
                titleView.getPaddingRight(), AdUtils.dpToPx(AdConstants.TITLE_PADDING, context));

        // The screenshot stretches to fill everything above the content area, instead of keeping
        // the 16:9 height.
        screenshotView.getLayoutParams().height = screenHeight - contentLayoutHeight;
        screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams contentLayoutParams =
                (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.height = contentLayoutHeight;
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // An anchor of 0 clears the BELOW rule set in buildLayout. The content area then sits at
        // the bottom at a fixed height, instead of following the screenshot.
        contentLayoutParams.addRule(RelativeLayout.BELOW, 0);
        contentLayout.setLayoutParams(contentLayoutParams);

        RelativeLayout.LayoutParams imageParams =
                (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The top margin places the icon's centre on the boundary between screenshot and content.
        // For example, with a 1080 px screen, 300 px content and a 200 px icon, the margin is 1080
        // - 300 - 100 = 680, so the icon spans 680 to 880 around the boundary at 780.
        imageParams.setMargins(imageMarginLeft, screenHeight - contentLayoutHeight - imageSize / 2, 0, 0);
        imageLayout.setLayoutParams(imageParams);

        //Scale Views for Landscape Rotation.
        if (videoContainerLayout != null) {
            // The video area gets the same height as the screenshot, so the two overlap exactly.
            videoContainerLayout.getLayoutParams().height = screenHeight - contentLayoutHeight;
            videoContainerLayout.requestLayout();
        }
    }

    /**
     * Load localized strings.
     */
    private void loadLocalizedStrings() {
        // Strings are looked up by the two-letter language code, for example "fr". Defaults are
        // used when the shared map is missing or has no entry for that code.
        language = Locale.getDefault().getLanguage();
        if (AdUtils.localizedStrings == null || AdUtils.localizedStrings.get(language) == null) {
            headline = AdConstants.DEFAULT_HEADLINE;
            primaryButtonText = AdConstants.DEFAULT_PRIMARY_BUTTON_TEXT;
            secondaryButtonText = AdConstants.DEFAULT_SECONDARY_BUTTON_TEXT;
        } else {
            headline = ((LanguageStrings) AdUtils.localizedStrings.get(language)).getDownloadNowString();
            primaryButtonText = ((LanguageStrings) AdUtils.localizedStrings.get(language)).getYesString();
            secondaryButtonText = ((LanguageStrings) AdUtils.localizedStrings.get(language)).getNoString();
        }
    }

    /**
     * Building layout.
     */
    private void buildLayout() {
        // The order matters here. The screenshot sets videoHeight and id 1. The icon container
        // reads videoHeight. The text container anchors to the ids of both the icon and the button
        // layout, so the buttons are built before it.
        screenshotView = createScreenshotView();
        videoContainerLayout = createVideoView();

        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(Color.WHITE);
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Below the screenshot, the content area fills the rest of the screen. Its white
        // background covers everything under the media area.
        contentParams.addRule(RelativeLayout.BELOW, screenshotView.getId());
        contentLayout.setLayoutParams(contentParams);

        addView(screenshotView);
        // For video ads the video container is added after the screenshot, so it draws on top of
        // it.
        if (videoContainerLayout != null) {
            addView(videoContainerLayout);
        }
        addView(contentLayout);
        // The icon is a direct child of this view, not of contentLayout, so its top margin is
        // measured from the top of the screen.
        addView(createImageContainer());

        // Building button layout.
        buttonLayout = createButtonLayout();
        contentLayout.addView(buttonLayout);

        // Building content layout.
        textContainerLayout = createContentLayout();
        contentLayout.addView(textContainerLayout);

        addBadge();
    }

    private void addBadge() {
        // The badge is optional. If the drawable failed to load in the constructor, no badge is
        // created.
        if (adBadgeDrawable != null) {
            createBadge();
            contentLayout.addView(badgeLayout);
        }
    }

    private RelativeLayout createVideoView() {
        if (adResponse.isVideoAd()) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            // 0.5625 is 9/16, which gives a 16:9 area. A 1080 px wide screen gives 1080 × 0.5625 =
            // 607.5, which truncates to 607 px.
            videoHeight = (int) (screenWidth * 0.5625f);
            RelativeLayout layout = new RelativeLayout(context);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    videoHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout.setLayoutParams(layoutParams);
            // Only the first video URL is used. The screenshot bitmap is passed along with it.
            View videoView = AdUtils.createVideoView(context, adResponse.getVideoURLs()[0], adResponse.getAutoplay(), screenshot);
            layout.addView(videoView);
            return layout;
        }
        return null;
    }

    private RelativeLayout createContentLayout() {
        RelativeLayout content = new RelativeLayout(context);
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The text fills the space between the icon and the buttons. Both anchor ids must already
        // be assigned when these rules are added.
        contentParams.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
        contentParams.addRule(RelativeLayout.BELOW, imageLayout.getId());
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (adResponse.isVideoAd()) {
            // For video ads the text is pushed down by one icon height plus 10dp.
            contentParams.setMargins(0, imageSize + AdUtils.dpToPx(10, context), 0, 0);
        }
        content.setLayoutParams(contentParams);
        content.addView(createTextLayout());
        content.setId(nextViewId++);

        return content;
    }

    /**
     * Creating Ad badge layout and badge image;
     */
    private void createBadge() {
        badgeLayout = new RelativeLayout(context);

        // The badge sits at the top right of the content area with a 10dp margin on every side. On
        // tablets its size is scaled by 1.5.
        int badgeWidth = AdUtils.dpToPx(AdConstants.BADGE_WIDTH, context);
        int badgeHeight = AdUtils.dpToPx(AdConstants.BADGE_HEIGHT, context);
        if (scaled) {
            badgeHeight = (int) (badgeHeight * 1.5f);
            badgeWidth = (int) (badgeWidth * 1.5f);
        }

        RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout
                .LayoutParams(badgeWidth, badgeHeight);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        int badgeMargin = AdUtils.dpToPx(10, context);
        badgeLayoutParams.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
        badgeLayout.setLayoutParams(badgeLayoutParams);

        badgeView = new AdImageView(context);
        badgeView.setImageDrawable(adBadgeDrawable);
        badgeView.setLayoutParams(imageParams);
        badgeLayout.addView(badgeView);
    }

    /**
     * Creating text layout containing title and description.
     */
    private LinearLayout createTextLayout() {
        // Phone values are set first and replaced by the tablet constants when scaled. Only the
        // side padding is derived, as 1.5 times 10dp.
        int titleMargin = AdUtils.dpToPx(AdConstants.TITLE_PADDING, context);
        int titleTextSize = AdConstants.TITLE_TEXT_SIZE;
        int descriptionTextSize = AdConstants.DESCRIPTION_TEXT_SIZE;
        int titlePadding = AdUtils.dpToPx(10, context);

        if (scaled) {
            titleMargin = AdUtils.dpToPx(AdConstants.TABLET_TITLE_PADDING, context);
            titleTextSize = AdConstants.TABLET_TITLE_TEXT_SIZE;
            descriptionTextSize = AdConstants.TABLET_DESCRIPTION_TEXT_SIZE;
            titlePadding = (int) (titlePadding * 1.5f);
        }

        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textLayout.setLayoutParams(textLayoutParams);

        titleView = new TextView(context);
        // A null title or description leaves that TextView empty rather than failing.
        if (adResponse.getTitle() != null) {
            titleView.setText(adResponse.getTitle());
        }
        LayoutParams titleViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleViewParams);
        titleView.setPadding(0, 0, 0, titleMargin);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        // The title is kept to one line and the description to two. Longer text is cut with an
        // ellipsis at the end.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(titleTypeface);

        TextView descriptionView = new TextView(context);
        if (adResponse.getDescription() != null) {
            descriptionView.setText(adResponse.getDescription());
        }

        RelativeLayout.LayoutParams descriptionViewParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        descriptionViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionTextSize);
        descriptionView.setMaxLines(2);
        descriptionView.setLayoutParams(descriptionViewParams);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setTextColor(Color.BLACK);
        descriptionView.setTypeface(descriptionTypeface);

        textLayout.addView(titleView);
        textLayout.addView(descriptionView);
        // Horizontal padding keeps the centred text away from the container edges.
        textLayout.setPadding(titlePadding, 0, titlePadding, 0);
        return textLayout;
    }

    private AdImageView createScreenshotView() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // This method computes videoHeight before createImageContainer reads it, so it must run
        // first in buildLayout.
        videoHeight = (int) (screenWidth * 0.5625f);
        screenshotView = new AdImageView(context);
        screenshotView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                videoHeight));
        screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A recycled bitmap is never set on the view. The view then stays empty.
        if (screenshot != null && !screenshot.isRecycled()) {
            screenshotView.setImageBitmap(screenshot);
        }
        screenshotView.setId(nextViewId++);
        return screenshotView;
    }

    /**
     * Creating image layout.
     */
    private View createImageContainer() {
        // The phone icon size is replaced by the tablet constant when scaled.
        imageSize = AdUtils.dpToPx(AdConstants.ICON_SIZE, context);

        if (scaled) {
            imageSize = AdUtils.dpToPx(AdConstants.TABLET_ICON_SIZE, context);
        }

        imageLayout = new RelativeLayout(context);
        imageLayout.setId(nextViewId++);
        LayoutParams imageLayoutParams = new LayoutParams(imageSize, imageSize);
        // The icon starts 10dp below the media area. It is centred horizontally and measured from
        // the top of this view.
        imageLayoutParams.setMargins(0, videoHeight + AdUtils.dpToPx(10, context), 0, 0);
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageLayout.setLayoutParams(imageLayoutParams);

        AdImageView iconView;
        iconView = new AdImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (icon != null && !icon.isRecycled()) {
            iconView.setImageBitmap(icon);
        }
        // A transparent background, so only the icon bitmap is visible.
        iconView.setBackgroundColor(0);
        ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        iconView.setLayoutParams(imageViewLayoutParams);
        imageLayout.addView(iconView);
        return imageLayout;
    }

    /**
     * Creating buttons layout.
     */
    private LinearLayout createButtonLayout() {
        int ctaMargin = AdUtils.dpToPx(AdConstants.CTA_MARGIN, context);
        int buttonMargin = AdUtils.dpToPx(AdConstants.BUTTON_LAYOUT_PADDING, context);
        int ctaTextSize = AdConstants.CTA_TEXT_SIZE;
        // Heights and corner radius are computed in pixels and scaled by 1.5 on tablets. For
        // example, 38dp at density 2 is 76 px, which becomes 114 px.
        int buttonHeight = AdUtils.dpToPx(38, context);
        int buttonCornerRadius = AdUtils.dpToPx(AdConstants.BUTTON_CORNER_RADIUS, context);
        int shadowWidth = 23;

        if (scaled) {
            ctaMargin = AdUtils.dpToPx(AdConstants.TABLET_CTA_MARGIN, context);
            buttonMargin = (int) (buttonMargin * 1.5f);
            ctaTextSize = AdConstants.TABLET_CTA_TEXT_SIZE;
            buttonHeight = (int) (buttonHeight * 1.5f);
            buttonCornerRadius = (int) (buttonCornerRadius * 1.5f);
        }

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setId(nextViewId++);
        // The button layout sits at the bottom of the content area with a fixed 23dp bottom
        // padding.
        buttonLayout.setPadding(buttonMargin, 0, buttonMargin, AdUtils.dpToPx(shadowWidth, context));
        LayoutParams buttonLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        ctaLabel = new TextView(context);
        ctaLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        ctaLabel.setText(adResponse.getCTAText());
        ctaLabel.setTypeface(ctaTypeface);
        ctaLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ctaTextSize);
        ctaLabel.setSingleLine(true);
        ctaLabel.setTextColor(Color.BLACK);
        // The label's bottom padding is half the CTA margin. The primary button adds the full
        // margin above and below itself.
        ctaLabel.setPadding(0, 0, 0, ctaMargin / 2);
        buttonLayout.addView(ctaLabel);

        //Primary button layout.
        primaryButton = new Button(context);
        primaryButton.setText(primaryButtonText);
        // A null transformation method turns off the default caps styling, so the localized text
        // shows exactly as given.
        primaryButton.setTransformationMethod(null);
        primaryButton.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams primaryButtonLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        buttonHeight);

        primaryButtonLayoutParams.setMargins(0, ctaMargin, 0, ctaMargin);
        primaryButton.setLayoutParams(primaryButtonLayoutParams);
        primaryButton.setTypeface(titleTypeface);
        primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ctaTextSize);
        primaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrimaryClick();
            }
        });

        int color;
        // A stored value of -1 is treated as "no colour saved for this ad id". On that path the
        // fixed pink is the fallback.
        if ((color = preferences.getAdColor(adResponse.getAdId())) == -1) {
            color = Color.parseColor("#ff0097");

            // When an icon is usable, its dominant colour replaces the fallback and is saved under
            // the ad id, so later views of the same ad reuse it. This also applies when the icon
            // is the bundled default.
            if (icon != null && !icon.isRecycled()) {
                hsv = AdUtils.getInstance().getDominantColor(icon);
                color = Color.HSVToColor(hsv);
                preferences.putAdColor(color, adResponse.getAdId());
            }
        }

        // setBackground is used from API 16 on. Older platforms get the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            primaryButton.setBackground(AdUtils.createRoundedSelector(color,
                    buttonCornerRadius));
        } else {
            primaryButton.setBackgroundDrawable(AdUtils.createRoundedSelector(color,
                    buttonCornerRadius));
        }

        //Secondary button layout.
        secondaryButton = new Button(context);
        LinearLayout.LayoutParams secondaryButtonLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        buttonHeight);

        // Only a bottom margin here. The gap above comes from the primary button's bottom margin.
        secondaryButtonLayoutParams.setMargins(0, 0, 0, AdUtils.dpToPx(10, context));
        secondaryButton.setLayoutParams(secondaryButtonLayoutParams);
        secondaryButton.setText(secondaryButtonText);
        secondaryButton.setTextColor(Color.BLACK);
        secondaryButton.setTypeface(titleTypeface);
        // The secondary text size is fixed at 15sp and is not scaled for tablets.
        secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        secondaryButton.setTransformationMethod(null);
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSecondaryClick();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            secondaryButton.setBackground(AdUtils.createOutlinedSelector(buttonCornerRadius));
        } else {
            secondaryButton.setBackgroundDrawable(AdUtils.createOutlinedSelector(buttonCornerRadius));
        }

        buttonLayout.addView(primaryButton);
        buttonLayout.addView(secondaryButton);
        return buttonLayout;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only bitmaps supplied by the caller are recycled; the defaults decoded here are left
        // alone. After this the view should not be shown again, since its image views would hold
        // recycled bitmaps.
        if (icon != null && !icon.isRecycled() && !usesDefaultIcon) {
            icon.recycle();
        }

        if (screenshot != null && !screenshot.isRecycled() && !usesDefaultScreenshot) {
            screenshot.recycle();
        }
        super.onDetachedFromWindow();
    }

    public void onPrimaryClick() {
        // Reports a click on the primary button to the listener as an ad click. Nothing happens
        // when no listener was given.
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void onSecondaryClick() {
        // Reports a click on the secondary button to the listener as the ad being closed.
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
