package com.soltebex.sdk.appsfire.global;

/**
 * Sizes (dp/sp), fonts, default texts and language file keys of the appsfire native views.
 */
public class AdConstants {
    public static final String KEY_FIRST = "downLoadNow";
    public static final String KEY_SECOND = "Yes";
    public static final String KEY_THIRD = "NO";

    public static final String DEFAULT_CTA_TEXT = "Download now?";
    public static final String DEFAULT_HEADLINE = "Download now?";
    public static final String DEFAULT_PRIMARY_BUTTON_TEXT = "Yes";
    public static final String DEFAULT_SECONDARY_BUTTON_TEXT = "No";

    public static final String TITLE_FONT = "fonts/gotham_medium.ttf";
    public static final String DESCRIPTION_FONT = "fonts/gotham_light.ttf";
    public static final String CTA_FONT = "fonts/Arial.ttf";

    public static final int ICON_SIZE = 80;
    public static final int TABLET_ICON_SIZE = 120;
    public static final int TITLE_TEXT_SIZE = 19;
    public static final int TABLET_TITLE_TEXT_SIZE = 28;
    public static final int DESCRIPTION_TEXT_SIZE = 15;
    public static final int TABLET_DESCRIPTION_TEXT_SIZE = 22;
    public static final int CTA_TEXT_SIZE = 16;
    public static final int TABLET_CTA_TEXT_SIZE = 24;
    public static final int TITLE_PADDING = 10;
    public static final int TABLET_TITLE_PADDING = 15;
    public static final int CTA_MARGIN = 10;
    public static final int TABLET_CTA_MARGIN = 15;
    public static final int BUTTON_LAYOUT_PADDING = 20;
    public static final int BUTTON_CORNER_RADIUS = 5;
    public static final int BADGE_WIDTH = 30;
    public static final int BADGE_HEIGHT = 15;
    public static final int LANDSCAPE_CONTENT_HEIGHT = 120;
    public static final int LANDSCAPE_BUTTON_WIDTH = 200;
    public static final int LANDSCAPE_ICON_MARGIN = 20;
}
