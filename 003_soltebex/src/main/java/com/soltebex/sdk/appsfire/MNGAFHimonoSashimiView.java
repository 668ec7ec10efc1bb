/*
 * Draws a single-row ad banner on a canvas, with a round-masked app icon on the left, the title
 * with an ad badge and a tagline beside it, and a rounded call-to-action button on the right, over
 * a background. provideAssets turns the raw icon and screenshot bitmaps into drawables, falling
 * back to bundled images, and builds a blurred copy of the screenshot. onSizeChanged derives the
 * constrained content rectangle, the font sizes and the badge width from the view and display
 * size, and dispatchDraw draws nothing until it has run. The style setters recolour the shared
 * Paint objects that dispatchDraw reads. Touch events toggle the button's pushed look, and a
 * release counts as an ad click.
 */
package com.soltebex.sdk.appsfire;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;
import com.soltebex.sdk.util.MNGDebugLog;

public class MNGAFHimonoSashimiView extends MNGAFBaseSashimiView {

    static final String TAG = "MNGAFHimonoSashimiView";
    // Context.
    Context                    m_context;
    // Minimal style mode (defaults to "light").
    AFAdSDKSashimiStyleMode    m_styleMode;
    // Related drawing objects.
    Paint                      m_backgroundPaint;
    Paint                      m_actionButtonNormalPaint;
    Paint                      m_actionButtonPushedPaint;
    Paint                      m_blurOverlayPaint;
    Paint                      m_appIconBorderPaint;
    Paint                      m_adBadgePaint;
    TextPaint                  m_appNameTextPaint;
    TextPaint                  m_appDetailsTextPaint;
    TextPaint                  m_actionButtonTextPaint;
    BitmapDrawable             m_iconImage;
    BitmapDrawable             m_roundMaskImage;
    BitmapDrawable             m_screenshotImage;
    BitmapDrawable             m_blurredImage;
    BitmapDrawable             m_deviceImage;
    BitmapDrawable             m_adBadgeImage;
    Typeface                   m_normalTypeface;
    Typeface                   m_boldTypeface;
    Typeface                   m_blackTypeface;
    float                      m_fBlurRadius;
    // Button pushed flag.
    boolean                    m_bActionButtonPushed;
    /**
     * True when the screenshot is wider than tall; false when no screenshot was given.
     */
    boolean                    m_bAdIsLandscape;
    /**
     * Set on the first onSizeChanged; until then dispatchDraw returns without drawing, since the
     * layout fields are still zero.
     */
    boolean                    m_bSizeKnown;
    // size constants.
    final float                m_fIconHeightFraction = 0.72f;
    final float                m_fTextHeightFraction = 0.75f;
    /**
     * Set once by finish; dispatchDraw stops drawing after it.
     */
    boolean                    m_bFinished;
    /**
     * Badge width as a share of m_nViewWidth; onSizeChanged replaces the default when the display
     * size and badge image are known.
     */
    float                      m_fAdBadgeWidthFraction = 0.125f;
    /**
     * Content rectangle inside the total view: origin and size after onSizeChanged centres it
     * within the display-derived maximums.
     */
    int                        m_nViewX;
    int                        m_nViewY;
    int                        m_nViewWidth;
    int                        m_nViewHeight;
    /**
     * Height used for all fraction-based sizing, capped at half the content width for the Minimal
     * and Extended ad types.
     */
    int                        m_nViewHeightForFrac;
    /**
     * Full view size as passed to onSizeChanged; background, icon x, button and text margins are
     * measured against it.
     */
    int                        m_nTotalViewWidth;
    int                        m_nTotalViewHeight;

    public MNGAFHimonoSashimiView(Context context, MNGBaseAdContainer.ImpressionListener listener, MNGAdResponse adResponse) {
        super(context, listener, adResponse);
        m_context = context;
        // Create paint objects.
        m_styleMode = AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeLight;

        m_backgroundPaint = new Paint();
        m_backgroundPaint.setColor(0xFFFFFFFF);

        m_actionButtonNormalPaint = new Paint();
        m_actionButtonNormalPaint.setColor(0xFFB3C833);
        m_actionButtonNormalPaint.setAntiAlias(true);

        m_actionButtonPushedPaint = new Paint();
        m_actionButtonPushedPaint.setColor(0xFF939812);
        m_actionButtonPushedPaint.setAntiAlias(true);

        m_appNameTextPaint = new TextPaint();
        m_appNameTextPaint.setColor(0xFF474747);
        m_appNameTextPaint.setAntiAlias(true);

        m_appDetailsTextPaint = new TextPaint();
        m_appDetailsTextPaint.setColor(0xFF474747);
        m_appDetailsTextPaint.setAntiAlias(true);

        m_appIconBorderPaint = new Paint();
        m_appIconBorderPaint.setColor(0x00000000);
        m_appIconBorderPaint.setAntiAlias(true);

        m_adBadgePaint = new Paint();
        m_adBadgePaint.setColor(0xFFFFFFFF);
        m_adBadgePaint.setAntiAlias(true);
        m_adBadgePaint.setFilterBitmap(true);

        m_blurOverlayPaint = new Paint();
        m_blurOverlayPaint.setColor(0x2CFFFFFF);

        m_actionButtonTextPaint = new TextPaint();
        m_actionButtonTextPaint.setColor(0xFFFFFFFF);
        m_actionButtonTextPaint.setAntiAlias(true);

        // The badge image is chosen per style mode; this is the light-mode default, swapped by
        // setStyleMode.
        m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(context, "adbadgedark.png");

        // Load fonts.
        m_normalTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affont.ttf");
        m_boldTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontbold.ttf");
        m_blackTypeface = MNGAFUtils.getInstance().loadStaticTypeface(context, "affontblack.ttf");
        // Each custom typeface is applied only if it loaded; otherwise the paint keeps its default
        // typeface.
        if (m_normalTypeface != null) {
            m_appDetailsTextPaint.setTypeface(m_normalTypeface);
        }
        if (m_boldTypeface != null) {
            m_appNameTextPaint.setTypeface(m_boldTypeface);
            m_actionButtonTextPaint.setTypeface(m_boldTypeface);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Implementation of MNGAFBaseSashimiView methods (for data pump, configuration, and cleanup).
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void provideAssets(Bitmap adIconBitmap, Bitmap adScreenshotBitmap) {
        BitmapDrawable imageBgIcon;
        // A missing icon is replaced by a bundled default, so imageBgIcon is non-null below as
        // long as that asset loads.
        if (adIconBitmap != null) {
            imageBgIcon = new BitmapDrawable(m_context.getResources(), adIconBitmap);
        } else {
            imageBgIcon = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "default_icon.png");
        }
        m_roundMaskImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "round_mask.png");
        // Mask the icon with the round mask.
        try {
            m_iconImage = new BitmapDrawable(m_context.getResources(), multiplyBitmaps(imageBgIcon.getBitmap(), m_roundMaskImage.getBitmap()));
        } catch (Error err) {
            // Failure.
            MNGDebugLog.e(TAG, "error in fixBitmapEdges: " + err.toString(), err);
            m_iconImage = null;
        } catch (Exception ex) {
            // Failure.
            MNGDebugLog.e(TAG, "exception in fixBitmapEdges: " + ex.toString(), ex);
            m_iconImage = null;
        }

        if (m_iconImage == null) {
            m_iconImage = imageBgIcon;
        }
        if (adScreenshotBitmap != null) {
            try {
                // Same pattern as the icon: edge processing is tried, and any failure falls back
                // to wrapping the raw screenshot bitmap.
                m_screenshotImage = new BitmapDrawable(m_context.getResources(), MNGAFUtils.getInstance().fixBitmapEdges(adScreenshotBitmap));
            } catch (Error error) {
                MNGDebugLog.e(TAG, "error in fixBitmapEdges: " + error.toString(), error);
                m_screenshotImage = null;
            } catch (Exception exception) {
                MNGDebugLog.e(TAG, "exception in fixBitmapEdges: " + exception.toString(), exception);
                m_screenshotImage = null;
            }
            if (m_screenshotImage == null) {
                m_screenshotImage = new BitmapDrawable(m_context.getResources(), adScreenshotBitmap);
            }
        } else {
            m_screenshotImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "default_screenshot.jpeg");
        }
        // make sure scaling is silky-smooth
        m_screenshotImage.setFilterBitmap(true);
        m_screenshotImage.setAntiAlias(true);
        // get the orientation of the ad.
        if (adScreenshotBitmap != null) {
            m_bAdIsLandscape = adScreenshotBitmap.getWidth() > adScreenshotBitmap.getHeight();
        } else {
            m_bAdIsLandscape = false;
        }

        m_fBlurRadius = 30.0f;
        // Generate the blurred view.
        if (m_screenshotImage != null) {
            // The screenshot is first shrunk to 50x50; the blur argument is derived from the
            // radius, for 30 that is (30 + 14) / 15 = 2.93, truncated to 2.
            Bitmap originalSize = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 50, 50, true);
            Bitmap blurred = MNGAFUtils.getInstance().blurBitmap(originalSize, (int) ((m_fBlurRadius + 14.0f) / 15.0f));
            m_blurredImage = new BitmapDrawable(m_context.getResources(), blurred);
            m_deviceImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "phone_front.png");
        }

        // Runs last so the drawables above are already set when the base implementation runs.
        super.provideAssets(adIconBitmap, adScreenshotBitmap);
    }

    @Override
    public void finish() {
        // Call super.
        super.finish();
        // Prevent duplicate calls.
        if (m_bFinished) {
            return;
        }
        m_bFinished = true;

        // Clear icon image.
        if (m_iconImage != null) {
            // The icon bitmap is recycled and the field nulled; dispatchDraw checks both
            // m_bFinished and m_iconImage, so it never draws the recycled bitmap.
            m_iconImage.getBitmap().recycle();
            // Purge icon.
            m_iconImage = null;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Implementation of MNGAFBaseSashimiView methods (for appearance customization).
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public AFAdSDKSashimiStyleMode getStyleMode() {
        return m_styleMode;
    }

    @Override
    public void setStyleMode(AFAdSDKSashimiStyleMode inStyleMode) {
        // Skip if nothing to do.
        if (m_styleMode == inStyleMode) {
            return;
        }
        // Update as appropriate.
        m_styleMode = inStyleMode;
        // Only the Dark mode gets the dark palette; every other mode value takes the light palette
        // in the else branch.
        if (m_styleMode == AFAdSDKSashimiStyleMode.AFAdSDKSashimiMinimalStyleModeDark) {
            m_backgroundPaint.setColor(0xFF474747);
            m_appNameTextPaint.setColor(0xFFFFFFFF);
            m_appDetailsTextPaint.setColor(0xFFFFFFFF);
            m_actionButtonNormalPaint.setColor(0xFFB3C833);
            m_actionButtonPushedPaint.setColor(0xFF939812);
            m_appIconBorderPaint.setColor(0x88000000);
            // The lighting filter multiplies the icon border's colours by the border colour and
            // adds 1; the light mode clears it so the border paint draws unfiltered.
            m_appIconBorderPaint.setColorFilter(new LightingColorFilter(0x88000000, 1));
            m_blurOverlayPaint.setColor(0x2C000000);
            m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgelight.png");
        } else {
            m_backgroundPaint.setColor(0xFFFFFFFF);
            m_appNameTextPaint.setColor(0xFF474747);
            m_appDetailsTextPaint.setColor(0xFF474747);
            m_actionButtonNormalPaint.setColor(0xFFB3C833);
            m_actionButtonPushedPaint.setColor(0xFF939812);
            m_appIconBorderPaint.setColor(0x00000000);
            m_appIconBorderPaint.setColorFilter(null);
            m_blurOverlayPaint.setColor(0x2CFFFFFF);
            m_adBadgeImage = MNGAFUtils.getInstance().loadStaticBitmap(m_context, "adbadgedark.png");
        }
    }

    @Override
    public int getContentBackgroundColor() {
        return m_backgroundPaint.getColor();
    }

    @Override
    public void setContentBackgroundColor(int inColor) {
        m_backgroundPaint.setColor(inColor);
    }

    @Override
    public int getTitleTextColor() {
        return m_appNameTextPaint.getColor();
    }

    @Override
    public void setTitleTextColor(int inColor) {
        m_appNameTextPaint.setColor(inColor);
    }

    @Override
    public int getTaglineTextColor() {
        return m_appDetailsTextPaint.getColor();
    }

    @Override
    public void setTaglineTextColor(int inColor) {
        m_appDetailsTextPaint.setColor(inColor);
    }

    @Override
    public int getCallToActionButtonColor(boolean inPushedState) {
        return inPushedState ? m_actionButtonPushedPaint.getColor() : m_actionButtonNormalPaint.getColor();
    }

    @Override
    public void setCallToActionButtonColor(boolean inPushedState, int inColor) {
        if (inPushedState) {
            m_actionButtonPushedPaint.setColor(inColor);
        } else {
            m_actionButtonNormalPaint.setColor(inColor);
        }
    }

    @Override
    public int getIconBorderColor() {
        return m_appIconBorderPaint.getColor();
    }

    @Override
    public void setIconBorderColor(int inColor) {
        // A custom border colour also installs a matching multiply filter, as the dark style does.
        m_appIconBorderPaint.setColor(inColor);
        m_appIconBorderPaint.setColorFilter(new LightingColorFilter(inColor, 1));
    }

    @Override
    public int getBlurOverlayColor() {
        return 0x4CFFFFFF;
    }

    @Override
    public void setBlurOverlayColor(int inColor) {
    }

    @Override
    public float getBlurRadius() {
        return m_fBlurRadius;
    }

    @Override
    public void setBlurRadius(float inRadius) {
        // Skip if no change.
        if (m_fBlurRadius < inRadius || m_fBlurRadius > inRadius) {
            // Update value.
            m_fBlurRadius = inRadius;
            // Generate the blurred view.
            if (m_screenshotImage != null) {
                // A radius of zero or less shows the plain screenshot instead of a blurred copy.
                if (m_fBlurRadius > 0.0f) {
                    // Shrinks to 100x100 and maps the radius to a blur argument by (r + 9) / 10
                    // truncated: 30 gives 3, 0.5 gives 0.
                    Bitmap originalSize = Bitmap.createScaledBitmap(m_screenshotImage.getBitmap(), 100, 100, true);
                    Bitmap blurred = MNGAFUtils.getInstance().blurBitmap(originalSize, (int) ((m_fBlurRadius + 9.0f) / 10.0f));
                    m_blurredImage = new BitmapDrawable(m_context.getResources(), blurred);
                } else {
                    m_blurredImage = m_screenshotImage;
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // User interaction handling.
    // -----------------------------------------------------------------------------------------------------------------
    void onActionButtonClicked() {
        // Every click path ends here, including performClick from a touch release anywhere in the
        // view.
        onAdClicked();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Display update.
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onSizeChanged(int nWidth, int nHeight, int nOldWidth, int nOldHeight) {
        // These stay -1 when the display metrics cannot be read, which later disables the width
        // and height clamping.
        int nMaxWidth = -1;
        int nMaxHeight = -1;
        int nDimForAdBadge = -1;
        // We got accurate size information.
        m_bSizeKnown = true;
        // Set new sizes.
        if (m_context != null) {
            WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    // Clamp the width in dots and derive the maximum view width from it.
                    double fXDots = dm.widthPixels * dm.densityDpi;
                    if (fXDots < 480.0 * 240.0) {
                        fXDots = 480.0 * 240.0;
                    }
                    if (fXDots > 480.0 * 400.0) {
                        fXDots = 480.0 * 400.0;
                    }
                    nMaxWidth = (int) (dm.widthPixels * (0.9 - 0.3 * (fXDots - 480.0 * 240.0) / (480.0 * 160.0)));
                    nMaxHeight = (int) (nMaxWidth / 2);
                    // Badge sizing is enabled only when this ends up positive; in portrait the
                    // larger display side is scaled by 0.8.
                    nDimForAdBadge = Math.max(dm.widthPixels, dm.heightPixels);
                    if (dm.widthPixels < dm.heightPixels) {
                        nDimForAdBadge = (int) (nDimForAdBadge * 0.8);
                    }
                }
            }
        }
        m_nViewX = 0;
        m_nViewY = 0;
        m_nViewWidth = nWidth;
        m_nViewHeight = nHeight;
        m_nTotalViewWidth = m_nViewWidth;
        m_nTotalViewHeight = m_nViewHeight;
        m_nViewHeightForFrac = m_nViewHeight;
        // First pass caps the fraction height at half the width so the Extended cap on nMaxHeight
        // below can use it.
        if ((getSashimiAdType() == AFAdSDKSashimiAdType.Minimal || getSashimiAdType() == AFAdSDKSashimiAdType.Extended)
                && (m_nViewHeightForFrac > m_nViewWidth / 2)) {
            m_nViewHeightForFrac = m_nViewWidth / 2;
        }
        if (getSashimiAdType() == AFAdSDKSashimiAdType.Extended) {
            if (nMaxHeight > m_nViewHeightForFrac) {
                nMaxHeight = m_nViewHeightForFrac;
            }
        }
        if (nMaxWidth > 0 && nMaxHeight > 0) {
            // Constrain view width.
            if (m_nViewWidth > nMaxWidth) {
                // Pad left and right.
                m_nViewX = (m_nViewWidth - nMaxWidth) / 2;
                m_nViewWidth = nMaxWidth;
            }
            // Constrain view height.
            if (m_nViewHeight > nMaxHeight) {
                // Pad top and bottom.
                m_nViewY = (m_nViewHeight - nMaxHeight) / 2;
                m_nViewHeight = nMaxHeight;
            }
        }
        // Recomputed from the now-constrained content size; all sizes derived below use this
        // value.
        m_nViewHeightForFrac = m_nViewHeight;
        if ((getSashimiAdType() == AFAdSDKSashimiAdType.Minimal || getSashimiAdType() == AFAdSDKSashimiAdType.Extended)
                && (m_nViewHeightForFrac > m_nViewWidth / 2)) {
            m_nViewHeightForFrac = m_nViewWidth / 2;
        }


        // Set font sizes for app name and app category.
        int textheight = (int) (m_nViewHeightForFrac * m_fTextHeightFraction);
        int fontsize = (int) (textheight * 0.32 * 14.0 / 11.0);
        if (fontsize < 8) {
            fontsize = 8;
        }
        if (fontsize > 90) {
            fontsize = 90;
        }
        m_appNameTextPaint.setTextSize(fontsize);
        fontsize = (int) (textheight * 0.32 * 12.0 / 11.0);
        if (fontsize < 8) {
            fontsize = 8;
        }
        if (fontsize > 90) {
            fontsize = 90;
        }
        m_appDetailsTextPaint.setTextSize(fontsize);

        // Set font size for the action button.
        int iconheight = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
        // The button box used for fitting the label is half the content width and 0.8 of the icon
        // height, clamped to 8..150.
        int buttonwidth = (int) (m_nViewWidth * 0.5);
        int buttonheight = (int) (iconheight * 0.8);
        if (buttonheight < 8) {
            buttonheight = 8;
        }
        if (buttonheight > 150) {
            buttonheight = 150;
        }
        CharSequence buttonTextString = MNGAFUtils.getInstance().getActionButtonText();
        // textSize starts at the smaller of the button height and 0.24*12/11 of the icon height;
        // for icon height 144 that is min(115, 37) = 37.
        float textSize = (float) buttonheight;
        if (textSize > (int) (iconheight * 0.24 * 12.0 / 11.0)) {
            textSize = (int) (iconheight * 0.24 * 12.0 / 11.0);
        }
        m_actionButtonTextPaint.setTextSize(buttonheight);

        int buttonTextWidth, buttonTextHeight;
        // Shrinks the label by 0.5 per pass until it is narrower than 80% of the button width and
        // lower than 60% of its height, or the size reaches 0.5; the first shrink sets the paint
        // from textSize, not from the button height set just above.
        do {
            buttonTextWidth = (int) m_actionButtonTextPaint.measureText(buttonTextString.toString());
            buttonTextHeight = MNGAFUtils.getInstance().getTextHeight(buttonTextString, m_actionButtonTextPaint, buttonwidth);
            if (textSize > 0.5f && (buttonTextWidth >= (int) (buttonwidth * 0.8) || buttonTextHeight >= (int) (buttonheight * 0.6))) {
                textSize -= 0.5f;
                m_actionButtonTextPaint.setTextSize(textSize);
            }
        } while (textSize > 0.5f && (buttonTextWidth >= (int) (buttonwidth * 0.8) || buttonTextHeight >= (int) (buttonheight * 0.6)));

        // The badge is scaled to the tagline-like height 0.32*12/11 of the icon height at its own
        // aspect ratio; for icon height 144 and a 100x40 badge that is about 126 px wide, 0.194 of
        // a 648 px content width.
        if (nDimForAdBadge > 0 && m_nViewWidth > 0 && m_adBadgeImage != null) {
            int badgeWidth = m_adBadgeImage.getBitmap().getWidth();
            int badgeHeight = m_adBadgeImage.getBitmap().getHeight();
            double fRescadedBadgeHeight = iconheight * 0.32 * 12.0 / 11.0;
            double dRescaledBadgeWidth = (badgeWidth * fRescadedBadgeHeight) / badgeHeight;
            m_fAdBadgeWidthFraction = (float) (dRescaledBadgeWidth / ((double) m_nViewWidth));
        }
    }

    // make buttons pushable
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setActionButtonState(true);
        }
        // Cancel only restores the normal button look; only a release fires a click.
        if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            setActionButtonState(false);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        onActionButtonClicked();
        return super.performClick();
    }

    /**
     * Posts the state change to the UI thread through the context, which must therefore be an
     * Activity or the cast throws.
     */
    void setActionButtonState(final boolean bPushed) {
        ((Activity) m_context).runOnUiThread(new Runnable() {
            public void run() {
                m_bActionButtonPushed = bPushed;
                invalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Skip if still initializing.
        if (!m_bSizeKnown || m_bFinished || m_iconImage == null || m_roundMaskImage == null || m_adBadgeImage == null
                || m_iconImage.getBitmap().isRecycled()) {
            return;
        }
        // Paint background.
        canvas.drawRect(new RectF(0, 0, m_nTotalViewWidth, 0 + m_nTotalViewHeight), m_backgroundPaint);
        // Paint app icon.
        int w, h, ww, hh, marg, xx, yy;
        w = m_iconImage.getBitmap().getWidth();
        h = m_iconImage.getBitmap().getHeight();
        // The icon is hh high at its bitmap's aspect ratio, placed 3.5% of the total width from
        // the left and centred vertically in the content rectangle; for hh 144 and a square icon
        // it is 144x144.
        hh = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
        ww = (w * hh) / h;
        xx = (int) (m_nTotalViewWidth * 0.035);
        yy = m_nViewY + (int) (m_nViewHeight * 0.5 - (int) (hh / 2));
        marg = ww / 200;
        if (marg < 1) {
            marg = 1;
        }
        m_iconImage.setBounds(xx, yy, xx + ww, yy + hh);
        m_iconImage.draw(canvas);
        // Recompute icon dimensions.
        w = m_iconImage.getBitmap().getWidth();
        h = m_iconImage.getBitmap().getHeight();
        hh = (int) (m_nViewHeightForFrac * m_fIconHeightFraction);
        ww = (w * hh) / h;
        // Paint CTA button.
        String buttonText = getCallToActionButtonText();
        // The label is laid out on the full total width, so its first line width is the natural
        // width of the label.
        StaticLayout textLayoutCTA = new StaticLayout(buttonText, m_actionButtonTextPaint, m_nTotalViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        // The button is the label width plus 2% of the total width as padding, and 60% of the icon
        // height tall with a minimum of 8.
        int buttonTextWidth = (int) textLayoutCTA.getLineWidth(0) + (int) (m_nTotalViewWidth * 0.02);
        int buttonTextHeight = (int) (hh * 0.6);
        if (buttonTextWidth < 0) {
            buttonTextWidth = 0;
        }
        if (buttonTextHeight < 8) {
            buttonTextHeight = 8;
        }
        // Compute ad badge size.
        w = m_adBadgeImage.getBitmap().getWidth();
        h = m_adBadgeImage.getBitmap().getHeight();
        int bww = (int) (m_nViewWidth * m_fAdBadgeWidthFraction);
        int bhh = (h * bww) / w;
        // The button sits 1% of the total width from the right edge and is centred vertically in
        // the total height.
        int xx2 = m_nTotalViewWidth - (int) (m_nTotalViewWidth * 0.01) - buttonTextWidth;
        int yy2 = (int) (m_nTotalViewHeight / 2 - (int) (buttonTextHeight / 2));
        if (m_bActionButtonPushed) {
            canvas.drawRoundRect(new RectF(xx2, yy2, xx2 + buttonTextWidth, yy2 + buttonTextHeight), (int) (buttonTextHeight * 0.2),
                    (int) (buttonTextHeight * 0.2), m_actionButtonPushedPaint);
        } else {
            canvas.drawRoundRect(new RectF(xx2, yy2, xx2 + buttonTextWidth, yy2 + buttonTextHeight), (int) (buttonTextHeight * 0.2),
                    (int) (buttonTextHeight * 0.2), m_actionButtonNormalPaint);
        }
        canvas.save();
        // Moves the origin by half the horizontal padding and centres the layout's height inside
        // the button before drawing the label.
        canvas.translate(xx2 + (int) (m_nTotalViewWidth * 0.02 * 0.5), yy2 + (int) ((buttonTextHeight - textLayoutCTA.getHeight()) / 2));
        textLayoutCTA.draw(canvas);
        canvas.restore();
        // Paint app name and app category.
        int tx, ty, mw;
        String stringToDraw;
        StaticLayout textLayoutToDraw;
        int iLineCount;
        // Text starts 2.5% of the total width right of the icon; its top is the icon's top.
        tx = (int) (xx + ww + m_nTotalViewWidth * 0.025);
        Paint.FontMetrics fm = m_appNameTextPaint.getFontMetrics();
        ty = yy - m_nViewHeight * 0;
        // Title width is what remains after the right margin, badge, button and gap are taken out;
        // it is floored at zero.
        mw = (int) (m_nTotalViewWidth - m_nTotalViewWidth * 0.01 - bww - buttonTextWidth - m_nTotalViewWidth * 0.025 - tx);
        if (mw < 0) {
            mw = 0;
        }
        stringToDraw = getTitleText().toString();
        // Shorten the title until it fits on one line.
        do {
            textLayoutToDraw = new StaticLayout(stringToDraw, m_appNameTextPaint, mw, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            if (textLayoutToDraw.getLineCount() <= 1) {
                break;
            }
            String workingText = stringToDraw.substring(0, textLayoutToDraw.getLineEnd(1)).trim();
            iLineCount = workingText.lastIndexOf(' ');
            if (iLineCount == -1) {
                break;
            }
            stringToDraw = workingText.substring(0, iLineCount) + "...";
        } while (textLayoutToDraw.getLineCount() > 1);
        // The measured title width places the badge immediately after the text.
        float fTitleWidth = textLayoutToDraw.getLineWidth(0);
        // The title's baseline is set so its text sits just under the icon's top edge.
        canvas.drawText(stringToDraw, tx, ty + m_appNameTextPaint.getTextSize() - fm.bottom, m_appNameTextPaint);
        // The tagline may run under the badge area, up to 1% short of the button's left edge.
        mw = xx2 - (int) (m_nTotalViewWidth * 0.01) - tx;
        if (mw < 0) {
            mw = 0;
        }
        stringToDraw = getTaglineText().toString();
        // An empty tagline is replaced by the app category.
        if (stringToDraw == null || stringToDraw.length() == 0) {
            stringToDraw = getAppCategory().toString();
        }
        // Shorten the description until it fits on one line.
        do {
            textLayoutToDraw = new StaticLayout(stringToDraw, m_appDetailsTextPaint, mw, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
            if (textLayoutToDraw.getLineCount() <= 1) {
                break;
            }
            String workingText = stringToDraw.substring(0, textLayoutToDraw.getLineEnd(1)).trim();
            iLineCount = workingText.lastIndexOf(' ');
            if (iLineCount == -1) {
                break;
            }
            stringToDraw = workingText.substring(0, iLineCount) + "...";
        } while (textLayoutToDraw.getLineCount() > 1);
        // The final layout uses 20 px more than the width used for shortening; the restore of mw
        // afterwards is not read again.
        mw += 20;
        textLayoutToDraw = new StaticLayout(stringToDraw, m_appDetailsTextPaint, mw, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        mw -= 20;
        if (mw < 0) {
            mw = 0;
        }
        // Aligns the tagline's bottom with the icon's bottom edge.
        int tyDescription = (int) (yy + hh - textLayoutToDraw.getHeight());
        canvas.save();
        // Draw the thing.
        canvas.translate(tx, tyDescription);
        textLayoutToDraw.draw(canvas);
        canvas.restore();

        // Paint ad badge next to the app name.
        int nBadgeX = (int) (tx + fTitleWidth) + (int) (m_nTotalViewWidth * 0.01);
        int nBadgeY = ty;

        canvas.drawBitmap(m_adBadgeImage.getBitmap(), null, new Rect(nBadgeX, nBadgeY, nBadgeX + bww, nBadgeY + bhh), m_adBadgePaint);
    }
}
