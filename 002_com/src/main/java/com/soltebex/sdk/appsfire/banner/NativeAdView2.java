/*
 * Builds a full-screen native ad card in code: a 16:9 screenshot (covered by a video container
 * when the ad has video), an icon, and a white bottom panel holding a title, a description, a
 * header line and two buttons. The constructor substitutes bundled bitmaps for missing ones, loads
 * typefaces and localized button labels, and builds the view tree. The build order matters because
 * later views anchor to ids and sizes set by earlier ones. When the reported orientation is 0 or
 * 8, applyLayoutParams then rewrites sizes and rules using the LANDSCAPE_ constants. Button taps
 * go to the AppsfireAdListener, and the bitmaps passed in are recycled when the view leaves the
 * window.
 */
package com.soltebex.sdk.appsfire.banner;

import android.content.Context;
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
import com.soltebex.sdk.appsfire.constants.AppsfireConstants;
import com.soltebex.sdk.appsfire.listener.AppsfireAdListener;
import com.soltebex.sdk.appsfire.image.ImageUtils;
import com.soltebex.sdk.nativead.MNGNativeAdActivity;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdIdProvider;
import com.soltebex.sdk.perf.util.TypefaceProvider;
import com.soltebex.sdk.perf.view.SafeImageView;

import java.util.Locale;

public class NativeAdView2 extends RelativeLayout
{
    /**
     * Source of title, description, header text, ad id and video data; when null the constructor
     * finishes the activity and returns without building any child views.
     */
    private MNGRequestAdResponse adResponse;
    private TextView headerView;
    private TextView titleView;
    private Button primaryButton;
    private Button secondaryButton;
    private SafeImageView screenshotView;
    private SafeImageView adBadgeView;
    private LinearLayout buttonsLayout;
    private LinearLayout textLayout;
    private RelativeLayout adBadgeLayout;
    private RelativeLayout iconContainer;
    private RelativeLayout contentLayout;
    private RelativeLayout mediaLayout;
    private RelativeLayout bottomLayout;
    private Context context;
    /**
     * Stays null if loading the badge resource throws, in which case addAdBadge adds no badge.
     */
    private Drawable adBadgeDrawable;
    private AppsfireAdListener listener;

    private Bitmap screenshot;
    private Bitmap icon;
    private int screenHeight, screenWidth;
    private boolean isTablet;
    /**
     * Next view id to hand out; buildLayout assigns 1 to the screenshot, 2 to the icon container,
     * 3 to the buttons and 4 to the content layout, and RelativeLayout rules refer to these ids.
     */
    private int nextId = 1;
    /**
     * Both are set while the layout is built: imageHeight by createScreenshotView or
     * createMediaLayout, iconSize by createIconView. Anything that reads them must run afterwards.
     */
    private int iconSize, imageHeight;
    private String buttonText, secondButtonText;
    private String languageCode;
    private AdIdProvider colorCache;
    /**
     * Written as a side effect when the button color is computed from the icon.
     */
    private float[] hsv;
    private Typeface typeface;
    private Typeface headerTypeface;
    private Typeface bodyTypeface;
    /**
     * These flags mark bitmaps decoded here from resources, so onDetachedFromWindow recycles only
     * the bitmaps the caller passed in.
     */
    private boolean defaultScreenshotUsed = false;
    private boolean defaultIconUsed = false;

    /**
     * The context is cast to MNGNativeAdActivity when nativeAd is null, so it must be that
     * activity in that case. Bitmaps passed in become unusable after this view is detached,
     * because they are recycled then.
     */
    public NativeAdView2(final Context context, final MNGRequestAdResponse nativeAd, final Bitmap icon, final Bitmap image, final AppsfireAdListener adListener)
    {
        super(context);
        this.context = context;
        this.adResponse = nativeAd;
        this.icon = icon;
        this.screenshot = image;

        if ( ImageUtils.getInstance().isTablet(this.context) )
        {
            isTablet = true;
        }

        // fall back on default assets
        if ( screenshot == null )
        {
            // Default bitmaps are decoded before the null ad check, so they exist even when the
            // constructor returns early.
            screenshot = BitmapFactory.decodeResource(getResources(), R.drawable.default_screenshot);
            defaultScreenshotUsed = true;
        }

        if ( this.icon == null )
        {
            this.icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
            defaultIconUsed = true;
        }

        if ( this.adResponse == null )
        {
            ((MNGNativeAdActivity) this.context).finish();
            return;
        }

        // Typefaces, languages, the color cache and the listener must be ready before buildLayout,
        // because the text and button builders read them.
        headerTypeface = TypefaceProvider.getInstance().getTypeface(context, AppsfireConstants.HEADER_FONT);
        typeface = TypefaceProvider.getInstance().getTypeface(context, AppsfireConstants.MAIN_FONT);
        bodyTypeface = TypefaceProvider.getInstance().getTypeface(context, AppsfireConstants.BODY_FONT);

        // Fills the ImageUtils.languages map that loadLocalizedText reads next; swapping these two
        // calls would always select the default labels.
        ImageUtils.getInstance().loadLanguages(context);

        colorCache = new AdIdProvider(context);
        listener = adListener;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        try
        {
            adBadgeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.adbadge,null);
        }
        catch ( Exception e )
        {
        }

        loadLocalizedText();
        buildLayout();

        // Only orientation values 0 and 8 trigger the landscape adjustments; for any other value
        // the portrait layout from buildLayout is kept.
        int orientation = ImageUtils.getOrientation(this.context);
        if ( orientation == 0 || orientation == 8 )
        {
            applyLayoutParams();
        }
    }

    /**
     * Rewrites the layout params set up by buildLayout, so it can only run after buildLayout. It
     * reads the current display size again because the size may differ from the one used at build
     * time.
     */
    private void applyLayoutParams()
    {
        // grab screen width/height changes
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        int bottomLayoutHeight = ImageUtils.toPixels(AppsfireConstants.LANDSCAPE_BOTTOM_HEIGHT, context);
        int contentWidth = ImageUtils.toPixels(AppsfireConstants.LANDSCAPE_CONTENT_WIDTH, context);
        int padding = ImageUtils.toPixels(AppsfireConstants.LANDSCAPE_ICON_MARGIN, context);

        if ( isTablet )
        {
            // Compound assignment truncates back to int; for example a 45 px height becomes 67,
            // not 67.5.
            bottomLayoutHeight *= 1.5f;
            contentWidth *= 1.5f;
            padding *= 1.5f;
        }

        // The content column is widened by the icon size so the text sits beside the icon, and the
        // buttons fill the remaining width to its right.
        int buttonLayoutWidth = contentWidth + iconSize;

        RelativeLayout.LayoutParams buttonsLayoutParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
        buttonsLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonsLayoutParams.addRule(RelativeLayout.RIGHT_OF, contentLayout.getId());

        buttonsLayout.setPadding(0,
                buttonsLayout.getPaddingTop(),
                ImageUtils.toPixels(AppsfireConstants.BUTTONS_SIDE_PADDING, context),
                buttonsLayout.getPaddingBottom());
        buttonsLayout.requestLayout();

        contentLayout.getLayoutParams().width = buttonLayoutWidth;
        ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).setMargins(0, 0, 0, 0);

        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), titleView.getPaddingRight(), ImageUtils.toPixels(AppsfireConstants.TITLE_BOTTOM_PADDING, context ));
        // The screenshot fills everything above the bottom panel instead of keeping its 16:9
        // height. FIT_XY stretches it to that area.
        screenshotView.getLayoutParams().height = screenHeight - bottomLayoutHeight;
        screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutParams.height = bottomLayoutHeight;
        bottomLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // A rule value of 0 clears the BELOW anchor to the screenshot, so the panel is pinned only
        // to the parent bottom with a fixed height.
        bottomLayoutParams.addRule(BELOW, 0);
        bottomLayout.setLayoutParams(bottomLayoutParams);

        RelativeLayout.LayoutParams iconContainerPortraitLayoutParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
        iconContainerPortraitLayoutParams.addRule(ALIGN_PARENT_LEFT);
        // The top margin centers the icon on the panel's top edge. With screenHeight 1080,
        // bottomLayoutHeight 300 and iconSize 150, the margin is 705, so the icon spans 705 to 855
        // and its center is at 780, the boundary.
        iconContainerPortraitLayoutParams.setMargins(padding,
                screenHeight - bottomLayoutHeight - iconSize / 2,
                0,
                0);
        iconContainer.setLayoutParams(iconContainerPortraitLayoutParams);

        // mediaLayout is null when the ad has no video, hence the guard.
        if ( this.mediaLayout != null )
        {
            mediaLayout.getLayoutParams().height = screenHeight - bottomLayoutHeight;
            mediaLayout.requestLayout();
        }
    }

    /**
     * Picks button labels for the default locale's language code. When the languages map is null
     * or has no entry for that code, it falls back to the AppsfireConstants default action and
     * close texts.
     */
    private void loadLocalizedText()
    {
        String currentLanguage = Locale.getDefault().getLanguage();
        languageCode = currentLanguage;

        if ( ImageUtils.languages != null && ImageUtils.languages.get(languageCode) != null )
        {
            ImageUtils.languages.get(languageCode).getLanguageName();
            buttonText = ImageUtils.languages.get(languageCode).getActionText();
            secondButtonText = ImageUtils.languages.get(languageCode).getCloseText();
        }
        else
        {
            String defaultLanguage = AppsfireConstants.DEFAULT_LANGUAGE;
            buttonText = AppsfireConstants.DEFAULT_ACTION_TEXT;
            secondButtonText = AppsfireConstants.DEFAULT_CLOSE_TEXT;
        }
    }

    /**
     * Order is significant here. The screenshot goes first so imageHeight and its id exist, and
     * the icon follows so iconSize and its id are set. The buttons come next because the content
     * layout anchors ABOVE them and BELOW the icon.
     */
    private void buildLayout()
    {
        screenshotView = createScreenshotView();
        mediaLayout = createMediaLayout();
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setBackgroundColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, screenshotView.getId());
        bottomLayout.setLayoutParams(params);

        // Later children of a RelativeLayout draw on top, so the video container covers the
        // screenshot at the same top position and height.
        addView(screenshotView);
        if (mediaLayout != null) {
            addView(mediaLayout);
        }
        addView(bottomLayout);
        // The icon is added to this view rather than to bottomLayout so it can overlap both the
        // image area and the panel.
        addView(createIconView());

        buttonsLayout = createButtonsLayout();
        bottomLayout.addView(buttonsLayout);

        contentLayout = createContentLayout();
        bottomLayout.addView(contentLayout);
        addAdBadge();
    }

    /**
     * Only adds the badge when its drawable loaded; the badge sits in the top right corner of the
     * bottom panel.
     */
    private void addAdBadge()
    {
        if ( adBadgeDrawable != null )
        {
            createAdBadge();
            bottomLayout.addView(adBadgeLayout);
        }
    }

    /**
     * Returns null for ads without video. Otherwise it returns a container of the same 16:9 height
     * as the screenshot, holding a view built from the first video URL, the video config and the
     * screenshot bitmap.
     */
    private RelativeLayout createMediaLayout()
    {
        if (adResponse.hasVideo()) {
            RelativeLayout mediaLayout;
            screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            screenHeight = this.getResources().getDisplayMetrics().heightPixels;
            // With a 1080 px wide screen this gives 1080 × 0.5625 = 607.5, truncated to 607.
            imageHeight = (int) (screenWidth * 0.5625f); // 16:9
            mediaLayout = new RelativeLayout(this.context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            mediaLayout.setLayoutParams(layoutParams);

            RelativeLayout videoView = ImageUtils.createVideoView(this.context, this.adResponse.getVideoUrls()[0], this.adResponse.getVideoConfig(), this.screenshot);
            mediaLayout.addView(videoView);
            return mediaLayout;
        }
        else {
            return null;
        }
    }

    /**
     * Needs buttonsLayout and iconContainer to exist already, since their ids feed the ABOVE and
     * BELOW rules.
     */
    private RelativeLayout createContentLayout()
    {
        RelativeLayout contentLayout = new RelativeLayout(context);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(ABOVE, buttonsLayout.getId());
        params.addRule(BELOW, iconContainer.getId());
        params.addRule(CENTER_HORIZONTAL);
        // For video ads an extra top margin of iconSize plus 10 is added on top of the BELOW-icon
        // rule.
        if ( adResponse.hasVideo() ) {
            params.setMargins(0, iconSize + ImageUtils.toPixels(10, context), 0, 0);
        }
        contentLayout.setLayoutParams(params);
        contentLayout.addView(createTextLayout());
        contentLayout.setId(nextId++);
        return contentLayout;
    }

    /**
     * The badge size comes from the AD_BADGE constants, scaled by 1.5 on tablets, with a margin of
     * 10 on every side inside the panel.
     */
    private void createAdBadge()
    {
        adBadgeLayout = new RelativeLayout(context);

        int widthDips = ImageUtils.toPixels(AppsfireConstants.AD_BADGE_WIDTH, context);
        int heightDips = ImageUtils.toPixels(AppsfireConstants.AD_BADGE_HEIGHT, context);

        if ( isTablet )
        {
            heightDips *= 1.5F;
            widthDips *= 1.5F;
        }

        LayoutParams params = new LayoutParams(widthDips, heightDips);
        LayoutParams adBadgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adBadgeParams.addRule(ALIGN_PARENT_RIGHT);

        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        int padding = ImageUtils.toPixels(10, context);
        params.setMargins(padding, padding, padding, padding);
        adBadgeLayout.setLayoutParams(params);

        adBadgeView = new SafeImageView(context);
        adBadgeView.setImageDrawable(adBadgeDrawable);
        adBadgeView.setLayoutParams(adBadgeParams);
        adBadgeLayout.addView(adBadgeView);
    }

    /**
     * Title and description are stacked in a vertical LinearLayout centered in the content layout.
     * A null title or description leaves that TextView empty rather than failing.
     */
    private LinearLayout createTextLayout()
    {
        int bottomPadding = ImageUtils.toPixels(AppsfireConstants.TITLE_BOTTOM_PADDING, context);
        int headerFontSize = AppsfireConstants.TITLE_FONT_SIZE;
        int descriptionFontSize = AppsfireConstants.DESCRIPTION_FONT_SIZE;
        int padding = ImageUtils.toPixels(10, context);

        if ( isTablet )
        {
            bottomPadding = ImageUtils.toPixels(AppsfireConstants.TABLET_TITLE_BOTTOM_PADDING, context);
            headerFontSize = AppsfireConstants.TABLET_TITLE_FONT_SIZE;
            descriptionFontSize = AppsfireConstants.TABLET_DESCRIPTION_FONT_SIZE;
            // Truncated to int, like the other tablet scale-ups.
            padding *= 1.5F;
        }

        // Set up the outer LinearLayout
        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER);

        // Center this layout on its parent
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(CENTER_IN_PARENT);
        textLayout.setLayoutParams(textLayoutParams);

        // Set up the title TextView
        titleView = new TextView(context);
        if (adResponse.getTitle() != null) {
            titleView.setText(adResponse.getTitle());
        }
        LayoutParams titleLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        titleView.setLayoutParams(titleLayoutParams);
        titleView.setPadding(0, 0, 0, bottomPadding);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerFontSize);
        // The title is kept to one line with an ellipsis, and the description below is capped at
        // two lines.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(typeface);

        // Set up the subtitle TextView
        TextView subtitleView = new TextView(context);
        if (adResponse.getDescription() != null) {
            subtitleView.setText(adResponse.getDescription());
        }
        LayoutParams subtitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        subtitleLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
        subtitleView.setMaxLines(2);
        subtitleView.setLayoutParams(subtitleLayoutParams);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextColor(Color.BLACK);
        subtitleView.setTypeface(bodyTypeface);

        // Add title and subtitle TextViews to LinearLayout
        textLayout.addView(titleView);
        textLayout.addView(subtitleView);

        textLayout.setPadding(padding, 0, padding, 0);
        return textLayout;
    }

    /**
     * Recomputes the screen size and imageHeight, which createIconView later uses for its top
     * margin. The bitmap is skipped if it has already been recycled.
     */
    private SafeImageView createScreenshotView()
    {
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        imageHeight = (int) (screenWidth * 0.5625f); // 16:9

        screenshotView = new SafeImageView(context);
        screenshotView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
        screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);

        if ( this.screenshot != null && !this.screenshot.isRecycled() )
        {
            screenshotView.setImageBitmap(screenshot);
        }

        screenshotView.setId(nextId++);
        return screenshotView;
    }

    /**
     * Sets iconSize, which createContentLayout and applyLayoutParams use. The icon is placed
     * horizontally centered, 10 below the bottom of the 16:9 image area.
     */
    private View createIconView()
    {
        iconSize = ImageUtils.toPixels(AppsfireConstants.ICON_SIZE, context);

        if ( isTablet )
        {
            iconSize = ImageUtils.toPixels(AppsfireConstants.TABLET_ICON_SIZE, context);
        }

        iconContainer = new RelativeLayout(context);
        iconContainer.setId(nextId++);

        LayoutParams iconContainerParams = new LayoutParams(iconSize, iconSize);
        iconContainerParams.setMargins(0, imageHeight + ImageUtils.toPixels(10, context), 0, 0);
        iconContainerParams.addRule(CENTER_HORIZONTAL);
        iconContainerParams.addRule(ALIGN_PARENT_TOP);
        iconContainer.setLayoutParams(iconContainerParams);

        SafeImageView iconView = new SafeImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);

        if ( icon != null && !icon.isRecycled() )
        {
            iconView.setImageBitmap(icon);
        }

        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        iconContainer.addView(iconView);

        return iconContainer;
    }

    /**
     * Builds a vertical stack, pinned to the panel bottom, of the header text, the colored primary
     * button and the bordered secondary button. It reads buttonText and secondButtonText, so
     * loadLocalizedText must have run first.
     */
    private LinearLayout createButtonsLayout()
    {
        int padding = ImageUtils.toPixels(AppsfireConstants.BUTTON_MARGIN, context);
        int paddingSides = ImageUtils.toPixels(AppsfireConstants.BUTTONS_SIDE_PADDING, context);
        int headerFontSize = AppsfireConstants.HEADER_FONT_SIZE;
        int buttonHeight = ImageUtils.toPixels(38, context);
        int borderRadius = ImageUtils.toPixels(AppsfireConstants.BUTTON_CORNER_RADIUS, context);

        if ( isTablet )
        {
            padding = ImageUtils.toPixels(AppsfireConstants.TABLET_BUTTON_MARGIN, context);
            paddingSides *= 1.5F;
            headerFontSize = AppsfireConstants.TABLET_HEADER_FONT_SIZE;
            buttonHeight *= 1.5F;
            borderRadius *= 1.5F;
        }

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setId(nextId++);
        // The fixed bottom padding of 23 keeps the buttons off the panel's lower edge;
        // applyLayoutParams later overrides only the side padding.
        buttonLayout.setPadding(paddingSides, 0, paddingSides, ImageUtils.toPixels(23, context));

        LayoutParams buttonLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerView.setText(adResponse.getHeaderText());
        headerView.setTypeface(headerTypeface);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerFontSize);
        headerView.setSingleLine(true);
        headerView.setTextColor(Color.BLACK);
        headerView.setPadding(0, 0, 0, padding/2);
        buttonLayout.addView(headerView);

        primaryButton = new Button(context);
        LinearLayout.LayoutParams primaryButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        primaryButtonLayoutParams.setMargins(0, padding , 0, padding);

        primaryButton.setLayoutParams(primaryButtonLayoutParams);
        primaryButton.setText(buttonText);
        // Clearing the transformation shows the localized label as given, rather than transformed
        // by the theme, for example into all caps.
        primaryButton.setTransformationMethod(null);
        primaryButton.setTextColor(Color.WHITE);
        primaryButton.setTypeface(typeface);
        primaryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerFontSize);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrimaryButtonClick();
            }
        });

        // Compute the button color from the icon if it isn't cached yet
        int cachedColor = colorCache.getColor(adResponse.getAdId());
        // A cached color of -1 means none is stored for this ad id. The color then falls back to a
        // fixed pink, or is derived from the icon's HSV color and cached under the ad id. Because
        // a default icon is substituted when none was given, that default usually supplies the
        // color.
        if (cachedColor == -1) {  // not found
            cachedColor = Color.parseColor("#ff0097");

            if ( icon != null && !icon.isRecycled() ) {
                cachedColor = Color.HSVToColor(hsv = ImageUtils.getInstance().computeHsvColor(icon));
                colorCache.putColor(cachedColor, adResponse.getAdId());
            }
        }

        // setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            primaryButton.setBackground(ImageUtils.createStateDrawable(cachedColor, borderRadius));
        }
        else
        {
            primaryButton.setBackgroundDrawable(ImageUtils.createStateDrawable(cachedColor, borderRadius));
        }

        secondaryButton = new Button(context);
        LinearLayout.LayoutParams secondaryButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        secondaryButtonLayoutParams.setMargins(0, 0, 0, ImageUtils.toPixels(10, context));
        secondaryButton.setLayoutParams(secondaryButtonLayoutParams);
        secondaryButton.setText(secondButtonText);
        secondaryButton.setTextColor(Color.BLACK);
        secondaryButton.setTypeface(typeface);
        // The secondary button uses a fixed 15 sp size and is not scaled for tablets, unlike the
        // primary button.
        secondaryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        secondaryButton.setTransformationMethod(null);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSecondaryButtonClick();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            secondaryButton.setBackground(ImageUtils.createBorderedDrawable(borderRadius));
        }
        else
        {
            secondaryButton.setBackgroundDrawable(ImageUtils.createBorderedDrawable(borderRadius));
        }

        buttonLayout.addView(primaryButton);

        buttonLayout.addView(secondaryButton);

        return buttonLayout;
    }

    /**
     * Recycles only the caller-supplied bitmaps and leaves the bundled defaults alone.
     * Re-attaching this view afterwards would leave image views holding recycled bitmaps.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        if ( icon != null && !icon.isRecycled() && !defaultIconUsed )
        {
            icon.recycle();
        }

        if ( screenshot != null && !screenshot.isRecycled() && !defaultScreenshotUsed )
        {
            screenshot.recycle();
        }

        super.onDetachedFromWindow();
    }

    /** Callbacks **/

    public void onPrimaryButtonClick()
    {
        // A null listener makes the tap a no-op; a primary tap is reported as a click.
        if ( this.listener != null )
        {
            this.listener.onAdClicked();
        }
    }

    public void onSecondaryButtonClick()
    {
        // A secondary tap reports the ad as closed; this view does not remove itself.
        if ( this.listener != null )
        {
            this.listener.onAdClosed();
        }
    }
}
