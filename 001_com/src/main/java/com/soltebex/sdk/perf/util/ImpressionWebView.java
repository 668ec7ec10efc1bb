/*
 * Runs an ad response's script impressions by putting them in the head of a blank HTML page and
 * loading that page in a WebView with JavaScript enabled.
 */
package com.soltebex.sdk.perf.util;

import android.content.Context;
import android.webkit.WebView;

import com.soltebex.sdk.perf.request.MNGRequestAdResponse;

/**
 * This class extend webView and will launch the html code
 */
public class ImpressionWebView extends WebView {

    private StringBuilder html;

    public ImpressionWebView(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        getSettings().setJavaScriptEnabled(true);
        // The page opening is written once here, and loadScriptImpressions appends the scripts and
        // the closing tags to this same builder.
        html = new StringBuilder("<html><head>");

    }

    public void loadScriptImpressions(MNGRequestAdResponse adResponse) {
        if (adResponse == null || adResponse.getScriptImpressions() == null || adResponse.getScriptImpressions().length == 0) {
            return;
        }

        for (int i = 0; i < adResponse.getScriptImpressions().length; ++i) {
            html.append(adResponse.getScriptImpressions()[i]);
        }
        html.append("</head><body></body></html>");
        // The scripts are joined in array order. Clearing them afterwards makes a later call with
        // the same response return at the null check.
        this.loadData(html.toString(), "text/html;charset=utf-8", "UTF-8");
        //Usure to launch it only once
        adResponse.setScriptImpressions(null);
    }
}
