/*
 * Hosts content full-screen on a black background and blocks touches and the back key until the
 * close button becomes usable. Children are stacked in this order: a touch-consuming filler view
 * at index 0, content added through the overridden addView calls at index 1, then the progress
 * spinner and the close button above all content. startCountDown shows the close button with its
 * countdown; once it ends, both a tap and the back key report onClose to the listener. Detaching
 * from the window reports onDetached.
 */
package com.soltebex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soltebex.util.MNGDebugLog;

public class MNGCloseableContainer extends RelativeLayout {
	private final String TAG = MNGCloseableContainer.class.getSimpleName();
	private boolean mCloseWithBack;
	private ProgressBar mProgressBar;
	private MNGCloseButton mCloseButton;
	private CloseableListener mCloseableListener;


	public MNGCloseableContainer(Context context, CloseableListener closeableListener) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus is needed for this view to receive key events in dispatchKeyEvent, including the
		// back key.
		requestFocus();

		setBackgroundColor(Color.BLACK);
		addDumyView();
		mCloseableListener = closeableListener;
		mProgressBar = createProgressBar();
		mCloseButton = createCloseButton();
	}

	private ProgressBar createProgressBar() {
		LayoutParams layoutProgress = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setScrollBarStyle(16842873);
		progressBar.setVisibility(View.GONE);
		super.addView(progressBar, layoutProgress);
		return progressBar;
	}

	private MNGCloseButton createCloseButton() {
		MNGCloseButton closeButton = new MNGCloseButton(getContext());
		closeButton.setVisibility(GONE);
		android.widget.RelativeLayout.LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The close button sits at the bottom-left corner and stays hidden until startCountDown
		// makes it visible.
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		super.addView(closeButton, layout);
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mCloseableListener != null) {
					mCloseableListener.onClose();
				}
			}
		});

		return closeButton;
	}

	private void addDumyView() {
		View dumyView = new View(getContext());
		// Returning true consumes every touch that reaches this full-size filler, so taps on empty
		// areas do not pass to views behind the container.
		dumyView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		super.addView(dumyView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}


	@Override
	public void addView(View child) {
		// Inserting at index 1 places new content above the filler but below the progress bar and
		// close button, which were added earlier with super.addView.
		super.addView(child, 1);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, 1, params);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed; it acts as a close tap only after the countdown has
		// finished and set mCloseWithBack.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mCloseWithBack) {
				mCloseButton.performClick();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		MNGDebugLog.d(TAG, "onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		MNGDebugLog.d(TAG, "onDetachedFromWindow");
		if (mCloseableListener != null) {
			mCloseableListener.onDetached();
		}
		super.onDetachedFromWindow();
	}

	public void startCountDown(int closeAppearanceDelay) {
		// A zero or negative delay returns early, leaving the close button hidden and the back key
		// without effect.
		if (closeAppearanceDelay <= 0) {
			return;
		}
		mCloseButton.setVisibility(VISIBLE);
		mCloseButton.startCountDown(closeAppearanceDelay,new MNGCloseButton.CountDownListener() {
			
			@Override
			public void onCountDownFinish() {
				mCloseWithBack=true;
			}
		});
	}

	public void setProgress(boolean isProgress) {
		if (isProgress) {
			mProgressBar.setVisibility(View.VISIBLE);
		}else{
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public static interface CloseableListener{
		public void onClose();
		public void onDetached();
	}
}
