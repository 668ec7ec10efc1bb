/*
 * Draws a round close control in one of two modes chosen by mIsCountingDown: a grey ring on a dark
 * disc with a white cross, or a countdown ring with the remaining whole seconds in its centre.
 * startCountDown sets the maximum to the duration in milliseconds, disables clicks and runs a
 * timer whose ticks store the elapsed time as progress and redraw the view. When the timer ends,
 * the button returns to the cross, becomes clickable again and tells the listener. Sizes given to
 * the constructor are in dp and are converted to pixels once.
 */
package com.soltebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageButton;

import com.soltebex.sdk.perf.util.MNGUtils;

public class MNGCloseButton extends ImageButton {

	private int mCloseCircleColor = Color.argb(150, 204, 204, 204);
	private int mCloseInnerBackgroundColor = Color.argb(200, 0, 0 , 0);
	private int mMarkColor = Color.rgb(255, 255, 255);

	private int mFinishedStrokeColor = Color.rgb(204, 204, 204);
	private int mUnfinishedStrokeColor = Color.rgb(66, 145, 241);
	private int mInnerBackgroundColor = Color.argb(0, 0, 0 , 0);
	private int mTextColor = Color.rgb(66, 145, 241);
 	
	private RectF mCloseOuterRect = new RectF();
	private RectF mFinishedOuterRect = new RectF();
	
	private Paint mMarkPaint;
	private Paint mFinishedPaint;
	private Paint mUnfinishedPaint;
	private Paint mInnerCirclePaint;
	private Paint mTtextPaint;
	private Paint mCloseCirclePaint;
	private Paint mCloseInnerCirclePaint;
	
	/**
	 * During a countdown mProgress holds elapsed milliseconds and mMax the total duration.
	 * mStartingDegree 270 starts the arcs at the top, because Android measures angles clockwise
	 * from the three o'clock position.
	 */
	private int mProgress = 0;
	private int mMax = 100;
	private int mStartingDegree = 270;

	private float mTextSize;
	private float mStrokeWidth;
	private int mSizePix;
	private boolean mIsCountingDown;

	public MNGCloseButton(Context context) {
		this(context, 25, 12, 3);
	}
	
	public MNGCloseButton(Context context,int size,int textSize, int strokWidth) {
		super(context);
		mTextSize = MNGUtils.convertDpToPixel(textSize , getContext());
		mStrokeWidth = MNGUtils.convertDpToPixel(strokWidth, getContext());
		mSizePix = (int) MNGUtils.convertDpToPixel(size , getContext());
		initialize();
	}

	private void initialize() {
		setBackgroundColor(Color.TRANSPARENT);
		
		mCloseCirclePaint = new Paint();
		mCloseCirclePaint.setStyle(Paint.Style.STROKE);
		mCloseCirclePaint.setColor(mCloseCircleColor);
		mCloseCirclePaint.setAntiAlias(true);
		mCloseCirclePaint.setStrokeWidth(mStrokeWidth);
		

		mCloseInnerCirclePaint = new Paint();
		mCloseInnerCirclePaint.setColor(mCloseInnerBackgroundColor);
		mCloseInnerCirclePaint.setAntiAlias(true);
		 
		mMarkPaint = new Paint();
		mMarkPaint.setColor(mCloseCircleColor);
		mMarkPaint.setAntiAlias(true);
		mMarkPaint.setStyle(Paint.Style.FILL);
		// This later setColor replaces the grey set above, so the cross is drawn white.
		mMarkPaint.setStrokeWidth(mStrokeWidth/2);
		mMarkPaint.setColor(mMarkColor);

		mTtextPaint = new TextPaint();
		mTtextPaint.setColor(mTextColor);
		mTtextPaint.setTextSize(mTextSize);
		mTtextPaint.setAntiAlias(true);

		mFinishedPaint = new Paint();
		mFinishedPaint.setColor(mFinishedStrokeColor);
		mFinishedPaint.setStyle(Paint.Style.STROKE);
		mFinishedPaint.setAntiAlias(true);
		mFinishedPaint.setStrokeWidth(mStrokeWidth);

		mUnfinishedPaint = new Paint();
		mUnfinishedPaint.setColor(mUnfinishedStrokeColor);
		mUnfinishedPaint.setStyle(Paint.Style.STROKE);
		mUnfinishedPaint.setAntiAlias(true);
		mUnfinishedPaint.setStrokeWidth(mStrokeWidth);

		mInnerCirclePaint = new Paint();
		mInnerCirclePaint.setColor(mInnerBackgroundColor);
		mInnerCirclePaint.setAntiAlias(true);
	}

	/**
	 * Maps progress to degrees: 1200 ms elapsed out of 5000 gives 1200 / 5000 * 360 = 86.4.
	 */
	private float getProgressAngle() {
		return getProgress() / (float) getMax() * 360.0f;
	}

	private int getProgress() {
		return mProgress;
	}

	private void setProgress(int progress) {
		this.mProgress = progress;
		// Clamping above the maximum keeps the finished arc from sweeping past a full circle.
		if (mProgress > getMax()) {
			mProgress = getMax();
		}
		invalidate();
	}

	private String getText() {
		// Integer division rounds down, so the +1 shows the current second. With 5000 ms and 1200
		// elapsed, 3800 / 1000 + 1 = 4; the text reads 1 only when less than 1000 ms remain.
		return "" + ((mMax - mProgress) / 1000 + 1);
	}

	private int getMax() {
		return mMax;
	}

	private void setMax(int max) {
		// Non-positive values are ignored, which keeps getProgressAngle from dividing by zero.
		if (max > 0) {
			this.mMax = max;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mIsCountingDown) {
			drawClose(canvas);
		}else{
			drawCountDown(canvas);
		}
		
	}

	private void drawCountDown(Canvas canvas) {
		mFinishedOuterRect.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);
		float innerCircleRadius =(getWidth() - (mStrokeWidth));
		canvas.drawCircle(getWidth()/(float)2, getHeight()/(float)2, innerCircleRadius, mInnerCirclePaint);
		// The finished arc sweeps the elapsed angle from the top and the unfinished arc covers the
		// rest, so together they always make one full circle.
		canvas.drawArc(mFinishedOuterRect, mStartingDegree, getProgressAngle(), false, mFinishedPaint);
		canvas.drawArc(mFinishedOuterRect, mStartingDegree + getProgressAngle(), (360 - getProgressAngle()), false,mUnfinishedPaint);


		// ascent is negative, so subtracting descent + ascent shifts the baseline down by half the
		// text height and centres the digits.
		float textHeight = mTtextPaint.descent() + mTtextPaint.ascent();
		canvas.drawText(getText(), (getWidth() - mTtextPaint.measureText(getText())) / (float) 2, (getWidth() - textHeight) / (float) 2, mTtextPaint);
	}

	private void drawClose(Canvas canvas) {
		mCloseOuterRect.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);
		float innerCircleRadius =(getWidth() - (mStrokeWidth))/2;
		canvas.drawCircle(getWidth()/(float)2, getHeight()/(float)2, innerCircleRadius, mCloseInnerCirclePaint);
		canvas.drawArc(mCloseOuterRect, 0, 360, false, mCloseCirclePaint);
		// The cross spans the middle third of the view; at a width of 75 px the lines run from 25
		// to 50 on both axes.
		int segment = getWidth()/3;
		canvas.drawLine(segment, segment, segment*2, segment*2, mMarkPaint);
		canvas.drawLine(segment*2, segment, segment, segment*2, mMarkPaint);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = measure(widthMeasureSpec);
		final int height = measure(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY takes the parent's size, AT_MOST takes the smaller of the preferred size and the
	 * limit, and UNSPECIFIED takes the preferred size. For example, a 75 px preference under an
	 * AT_MOST limit of 60 gives 60.
	 */
	private int measure(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = mSizePix;
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	
	void startCountDown(final int countDowntime, final CountDownListener countDownListener) {
		setMax(countDowntime);
		setCountingDown(true);
		// CountDownTimer posts its callbacks through a Handler of the calling thread, so this must
		// run on a thread with a Looper, normally the UI thread, where invalidate is allowed.
		new CountDownTimer(countDowntime, 50) {
			public void onTick(long millisUntilFinished) {
				setProgress((int) (countDowntime - millisUntilFinished));
			}
			// The last tick may stop short of the maximum; switching off counting here redraws the
			// cross regardless.
			public void onFinish() {
				setCountingDown(false);
				if (countDownListener!= null) {
					countDownListener.onCountDownFinish();
				}
			}
		}.start();
	}

	private void setCountingDown(boolean isCounting) {
		setClickable(!isCounting);
		mIsCountingDown = isCounting;
		invalidate();
	}

	interface CountDownListener{
		void onCountDownFinish();
	}
}
