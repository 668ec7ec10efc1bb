package com.soltebex.sdk.perf.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soltebex.sdk.perf.util.TouchGestureDetector;

import java.lang.reflect.Method;

/**
 * Base web view for ad content: transparent background, no scroll bars, JavaScript on. It records
 * whether any touch reached it and whether the gesture detector reported a tap. Neither flag is
 * ever reset.
 */
public abstract class AdWebView extends WebView implements TouchGestureDetector.GestureListener {
	/**
	 * The web view touch gesture detector.
	 */
	private TouchGestureDetector gestureDetector;

	/**
	 * The touched value, has the touch gesture been detected.
	 */
	private boolean touched;

	/**
	 * The gesture fired value, has the user tapped the web view.
	 */
	private boolean gestureFired;

	/**
	 * Prepare the web view by setting a web chrome client.
	 * @param context
	 */
	public AdWebView(Context context) {
		super(context);

		// Plugin state can only be set through reflection below API 18. On newer levels the call
		// returns at once.
		setPluginState(false);
		setBackgroundColor(0x00000000);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWebChromeClient(new WebChromeClient());
		getSettings().setJavaScriptEnabled(true);
		setLayerType(View.LAYER_TYPE_NONE, null);
		setupTouchListener();
	}

	/**
	 * When we click on the view, request focus and set touched value to true.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setupTouchListener() {
		gestureDetector = new TouchGestureDetector(getContext(), this);
		gestureDetector.setOnTapListener(this);

		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				// The detector sees every event before the flag is set. Any event, including a
				// move, marks the view as touched.
				gestureDetector.handleTouchEvent(event);
				touched = true;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Focus is requested on both down and up so the page can take key input after
					// a touch.
					if (!view.hasFocus()) {
						view.requestFocus();
					}
					break;

				default:
					break;
				}

				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// follows links as usual.
				return false;
			}
		});
	}

	/**
	 * Sets the plugin state of the web view through reflection on API levels below 18.
	 * @param isEnabled
	 * 			Whether plugins are turned on or off.
	 */
	@SuppressLint("InlinedApi")
	private void setPluginState(boolean isEnabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return;
		try {
			Class<?> pluginState = Class.forName("android.webkit.WebSettings$PluginState");
			Method setMethod = getSettings().getClass().getDeclaredMethod("setPluginState",
					new Class[] { pluginState });
			// Enum.valueOf throws if the constant is absent. Any reflection failure here ends in
			// the empty catch below.
			Enum<?> lENum = Enum.valueOf((Class<Enum>) pluginState, isEnabled ? "ON" : "OFF");
			setMethod.invoke(getSettings(), new Object[] { lENum });
		} catch (Exception e) {
			// Plugin state is not available on this device; ignore.
		}
	}

	/**
	 * The touched property getter.
	 * @return The value for the touched property (if the user's touch gesture has been detected)
	 */
	public boolean isTouched() {
		return touched;
	}

	/**
	 * Sets the value for the gesture fired property
	 */
	@Override
	public void onTap() {
		gestureFired = true;
	}

	/**
	 * The gesture fired property getter.
	 * @return	The value for the gesture fired property (if the user has tapped the web view)
	 */
	public boolean isGestureFired() {
		return gestureFired;
	}

	/**
	 * Removes the child views, removes the view from the view hierarchy and destroys the web view.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void destroy() {
		// The view is detached from its parent before super.destroy, so a destroyed WebView is not
		// left inside the hierarchy.
		removeAllViews();
		if (getParent() != null && getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}

		super.destroy();
	}
}
