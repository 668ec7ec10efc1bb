/*
 * A fixed-size square close button with two modes. In countdown mode it draws a ring whose
 * progress arc grows clockwise from the top as a timer runs. Otherwise it draws either a
 * downloaded bitmap or a dark disc with a ring and a cross. When a creative URL is given,
 * ImageLoader fetches it on a background thread. That thread writes bitmap and imageReady and
 * posts to handler. Until imageReady is set, button mode draws nothing. Clicks reach the click
 * listener only while no countdown is running.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;

import com.soltebex.sdk.perf.util.MNGUtils;

public class CountdownCloseView extends View {

    private int backgroundColor = Color.argb(150, 204, 204, 204); //rgb 204
    private int shadowColor = Color.argb(200, 0, 0, 0);
    private int circleColor = Color.argb(200, 0, 0, 0);
    private int innerColor = Color.rgb(255, 255, 255);
    private int progressColor = Color.rgb(255, 255, 255);
    private int textColor = Color.rgb(255, 255, 255);
    private int crossColor = Color.rgb(0, 0, 0);
    private int accentColor = Color.rgb(66, 145, 241);
    private RectF circleBounds = new RectF();
    private RectF arcBounds = new RectF();

    private Paint circleRingPaint;
    private Paint fillPaint;
    private Paint shadowPaint;
    private Paint remainderPaint;
    private Paint circlePaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private Paint crossPaint;

    /**
     * Once a countdown starts, progress is elapsed milliseconds and max is the duration in
     * milliseconds. The default max of 100 applies only before then.
     */
    private int progress = 0;
    private int max = 100;
    private float strokeWidth;
    private int padding;
    private float textSize;
    /**
     * drawArc measures angles clockwise from three o'clock, so 270 starts the arc at twelve
     * o'clock.
     */
    private int startAngle = 270;
    private boolean countingDown;
    private int size;

    /**
     * Written by ImageLoader on its worker thread and read in onDraw on the UI thread.
     */
    boolean imageReady;
    Bitmap bitmap;
    private RectF bitmapBounds;

    Handler handler;

    public CountdownCloseView(Context context, String creativeUrl) {
        // Defaults are a 45dp button, 12dp text and a 2dp stroke, all converted to pixels below.
        this(context, creativeUrl, 45, 12, 2);
    }

    public CountdownCloseView(Context context, String creativeUrl, int userSize, int userTextSize, int userStrokeWidth) {
        super(context);
        // The same 9dp value serves as view padding and as the inset of every arc and circle
        // drawn.
        padding = (int) MNGUtils.convertDpToPixel(9, getContext());
        setPadding(padding, padding, padding, padding);
        textSize = MNGUtils.convertDpToPixel(userTextSize, getContext());
        strokeWidth = MNGUtils.convertDpToPixel(userStrokeWidth, getContext());
        size = (int) MNGUtils.convertDpToPixel(userSize, getContext());

        // Without a URL the default disc and cross can be drawn at once.
        if(creativeUrl == null) {
			imageReady = true;
		} else {
			loadBitmap(creativeUrl);
		}

        initPaints();
    }

    private void loadBitmap(String u) {
        // Created before the loader thread starts, because the loader posts its ready task through
        // it.
        handler = new Handler(Looper.getMainLooper());
        ImageLoader loader = new ImageLoader(this, u);
        new Thread(loader).start();
    }

    private void initPaints() {
        setBackgroundColor(Color.TRANSPARENT);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(backgroundColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);

        circleRingPaint = new Paint();
        circleRingPaint.setStyle(Paint.Style.STROKE);
        circleRingPaint.setColor(progressColor);
        circleRingPaint.setAntiAlias(true);
        circleRingPaint.setStrokeWidth(strokeWidth);

        shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(backgroundColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth / 2);
        fillPaint.setColor(innerColor);

        crossPaint = new Paint();
        crossPaint.setColor(backgroundColor);
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setStrokeWidth(strokeWidth);
        crossPaint.setColor(progressColor);

        textPaint = new TextPaint();
        textPaint.setColor(accentColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(textColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);

        remainderPaint = new Paint();
        remainderPaint.setColor(crossColor);
        remainderPaint.setStyle(Paint.Style.STROKE);
        remainderPaint.setAntiAlias(true);
        remainderPaint.setStrokeWidth(strokeWidth);
    }

    private float getProgressAngle() {
        // For example, progress 1500 with max 3000 gives a 180 degree sweep.
        return getProgress() / (float) max * 360;
    }

    private int getProgress() {
        return progress;
    }

    private void setProgress(int progress) {
        this.progress = progress;
        // Values above max are clamped so the sweep never exceeds 360 degrees.
        if (this.progress > getMax()) {
            this.progress = getMax();
        }

        invalidate();
    }

    private String getText() {
        int seconds = (max - progress) / 1000 + 1;
        return seconds + "";
    }

    private int getMax() {
        return max;
    }

    private void setMax(int max) {
        // A zero or negative duration is ignored, and the previous max stays in effect.
        if(max > 0) {
            this.max = max;
            invalidate();
        }
    }

    private void drawCountdown(Canvas canvas) {
        arcBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawArc(arcBounds, startAngle, getProgressAngle(), false, progressPaint);
        // The remainder arc starts where the progress arc ends, so the two together always cover
        // the full circle.
        canvas.drawArc(arcBounds, startAngle + getProgressAngle(), 360 - getProgressAngle(), false, remainderPaint);
        textPaint.descent();
        textPaint.ascent();
    }

    private void drawButton(Canvas canvas) {
        // Nothing is drawn until loading ends. If no bitmap was decoded, the default disc and
        // cross are used instead.
        if (imageReady) {
            if (bitmap != null) {
                drawBitmapButton(canvas);
            } else {
                drawCircleButton(canvas);
            }
        }
    }

    private void drawCircleButton(Canvas canvas) {
        circleBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        int halfWidth = getWidth()/2;
        // The radius is half the width minus the padding and half the stroke, so the filled disc
        // meets the inner edge of the ring.
        canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, getWidth() / 2 - padding - strokeWidth / 2F, circlePaint);
        canvas.drawArc(circleBounds, 0, 360, false, circleRingPaint);
        // With density 1, padding 9 and stroke 2, the cross ends 13px in from each edge of the
        // 45px square.
        float crosspadding = padding + strokeWidth * 2;
        canvas.drawLine(crosspadding, crosspadding, getWidth() - crosspadding, getHeight() - crosspadding, crossPaint);
        canvas.drawLine(getWidth() - crosspadding, crosspadding, crosspadding, getHeight() - crosspadding, crossPaint);
    }

    private void drawBitmapButton(Canvas canvas) {
        // Bounds are fixed on the first bitmap draw. onMeasure keeps the size constant, so they
        // stay valid.
        if(bitmapBounds == null) {
            float crosspadding = padding + strokeWidth * 2;
            bitmapBounds = new RectF(crosspadding, crosspadding, getWidth() - crosspadding, getHeight() - crosspadding);
        }
        canvas.drawBitmap(bitmap, null, bitmapBounds, null);
    }

    private void setCountingDown(boolean countingDown) {
        // Every mode change also makes the view clickable.
        setClickable(true);
        this.countingDown = countingDown;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!countingDown) {
            drawButton(canvas);
        } else {
            drawCountdown(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's constraints are ignored. The view is always exactly size by size pixels.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    void startCountdown(final int durationMs, final CountDownListener listener) {
        setMax(durationMs);
        setCountingDown(true);
        // onTick reports the time remaining, so it is turned into elapsed time for progress.
        // onFinish returns to button mode even if the last tick stopped short of max.
        CountDownTimer countDownTimer = new CountDownTimer(durationMs, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress((int)(durationMs - millisUntilFinished));
            }
            @Override
            public void onFinish() {
                setCountingDown(false);
                if (listener != null) {
                    listener.onCountDownFinish();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public boolean performClick() {
        // During a countdown the click listener is not called, and true is returned. Otherwise the
        // listener runs and false is returned.
        if (!countingDown) {
            super.performClick();
        }
        return countingDown;
    }

    interface CountDownListener {
        void onCountDownFinish();
    }
}
