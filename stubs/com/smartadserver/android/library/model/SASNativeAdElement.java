// Stand-in for the Smart AdServer (Equativ) display SDK (not served by Maven Central): a loaded native ad; the stand-in has no assets.
package com.smartadserver.android.library.model;

import android.view.View;

public class SASNativeAdElement {
    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCalltoAction() {
        return null;
    }

    public ImageElement getIcon() {
        return null;
    }

    public ImageElement getCoverImage() {
        return null;
    }

    public double getRating() {
        return 0;
    }

    public Object getMediaElement() {
        return null;
    }

    public void setClickHandler(ClickHandler clickHandler) {
    }

    public void registerView(View view) {
    }

    public static class ImageElement {
        public String getUrl() {
            return null;
        }
    }

    public interface ClickHandler {
        boolean handleClick(String url, SASNativeAdElement nativeAdElement);
    }
}
