/*
 * WebView configured to show ads: JavaScript on, transparent background, no scrollbars, and
 * plugins switched off on releases below API 18. A touch listener feeds every event to
 * MNGViewGestureDetector and records that the view was touched. The detector reports clicks back
 * through the UserClickListener callbacks, which set or clear a flag that wasClicked reads.
 * destroy detaches the view from its parent before releasing the WebView.
 */
package com.soltebex.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soltebex.sdk.util.MNGDebugLog;
import com.soltebex.sdk.util.MNGViewGestureDetector;

import java.lang.reflect.Method;

public class MNGBaseWebView extends WebView implements MNGViewGestureDetector.UserClickListener {

	private static final String TAG =  MNGBaseWebView.class.getSimpleName();
	private boolean mIsTouched;
	private MNGViewGestureDetector mViewGestureDetector;
	private boolean mClicked;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	public MNGBaseWebView(Context context){
		super(context);

		enablePlugins(false);
		// Color 0 is fully transparent, so the host layout shows through empty areas of the page.
		setBackgroundColor(0);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWebChromeClient(new WebChromeClient());

		WebSettings webSettings;
		webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);

		initialize();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initialize() {
		mViewGestureDetector = new MNGViewGestureDetector(getContext(), this);
		mViewGestureDetector.setUserClickListener(this);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Every event is given to the gesture detector, and mIsTouched is set; nothing
				// resets that flag afterwards.
				mViewGestureDetector.sendTouchEvent(event);
				mIsTouched = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Focus is requested on press and release, so the web view holds input focus
					// once touched.
					if (!view.hasFocus()) {
						view.requestFocus();
					}

					break;
				}
				// Returning false lets the WebView handle the event itself as well.
				return false;
			}
		});

	}

	public boolean isTouched() {
		return mIsTouched;
	}

	@Override
	public void onUserClick() {
		mClicked = true;
	}

	@Override
	public void onResetUserClick() {
		mClicked = false;
	}

	public boolean wasClicked() {
		return mClicked;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void enablePlugins(boolean enabled) {
		// On API 18 and above the method returns without doing anything; below that,
		// setPluginState is called by reflection, and any failure is only logged.
		if(Build.VERSION.SDK_INT >= 18){
			return;
		}
		// WebSettings.PluginState is reached by reflection
		try {
			Class<Enum> pluginStateClass = (Class<Enum>) Class.forName("android.webkit.WebSettings$PluginState");
			Class[] parameters = new Class[] { pluginStateClass };
			Method method = (getSettings().getClass()).getDeclaredMethod("setPluginState", parameters);
			Object pluginState = Enum.valueOf(pluginStateClass, enabled ? "ON" : "OFF");
			method.invoke(getSettings(), pluginState);
		} catch (Exception e) {
			MNGDebugLog.d(TAG, "Unable to modify WebView plugin state.");
		}
	}

	public void destroy() {
		// Child views and the parent link are removed before WebView.destroy is called.
		removeAllViews();
		if(getParent()!=null && getParent() instanceof ViewGroup){
			((ViewGroup) getParent()).removeView(this);
		}
		super.destroy();
	}
	
}
