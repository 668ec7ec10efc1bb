package com.soltebex.sdk.perf.thumbnail;

import android.content.Context;

import java.io.InputStream;

/**
 * Thumbnail templates: an html page from the assets ("thumbnail/<name>.html") that wraps the ad html
 * in place of its {@link #AD_CONTENT} mark.
 */
public class ThumbnailTemplates {

    static final String AD_CONTENT = "{{AD_CONTENT}}";

    /**
     * Null for a null context, an empty name, a missing asset or any read error.
     */
    public static String loadTemplate(Context context, String templateName) {
        if (context == null || templateName == null || templateName.isEmpty()) {
            return null;
        }
        try (InputStream is = context.getAssets().open("thumbnail/" + templateName + ".html")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns html unchanged when the template is null or lacks the mark; every mark in the
     * template is replaced.
     */
    public static String applyTemplate(String html, String template) {
        if (template == null || !template.contains(AD_CONTENT)) {
            return html;
        }
        return template.replace(AD_CONTENT, html);
    }
}
