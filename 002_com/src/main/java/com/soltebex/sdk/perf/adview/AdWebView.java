/*
 * WebView for ad creatives with JavaScript enabled, a transparent background, no scroll bars and a
 * plain WebChromeClient. Its touch listener passes each event to an OutsideTouchDetector and
 * records that the view was touched, and the detector's outside callback sets a second flag. Both
 * flags are exposed through getters and are never reset. destroy detaches the view from its parent
 * before the WebView itself is destroyed.
 */
package com.soltebex.sdk.perf.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soltebex.sdk.perf.util.OutsideTouchDetector;

import java.lang.reflect.Method;

public class AdWebView extends WebView implements OutsideTouchDetector.OutsideTouchListener {

    private OutsideTouchDetector gestureDetector;
    private boolean gestureFired;
    private boolean touched;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);

        // Turns plugins off through reflection; on API 18 and above setPluginState returns without
        // doing anything.
        setPluginState(false);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setLayerType(View.LAYER_TYPE_NONE, null);

        setupTouchListener();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        gestureDetector = new OutsideTouchDetector(getContext(), this);
        gestureDetector.setOutsideListener(this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouch(event);

                touched = true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }

                // Returning false lets the WebView still handle every event itself after it is
                // recorded here.
                return false;
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void setPluginState(boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        try {
            // The enum and method are looked up by name. Any failure is swallowed, leaving the
            // plugin state unchanged.
            Class pluginStateClass = Class.forName("android.webkit.WebSettings$PluginState");
            Class[] pluginStateArg = new Class[1];
            pluginStateArg[0] = pluginStateClass;
            Method mtd = getSettings().getClass().getDeclaredMethod("setPluginState", pluginStateArg);
            String stateStr = enable ? "ON" : "OFF";
            Enum state = Enum.valueOf(pluginStateClass, stateStr);
            mtd.invoke(getSettings(), state);
        } catch (Exception e) {
        }
    }

    public boolean isTouched() {
        return touched;
    }

    @Override
    public void onTouchOutside() {
        gestureFired = true;
    }

    public boolean isGestureFired() {
        return gestureFired;
    }

    @Override
    public void destroy() {
        removeAllViews();

        // The view is removed from its parent before super.destroy, so the parent holds no
        // destroyed WebView.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        super.destroy();
    }
}
