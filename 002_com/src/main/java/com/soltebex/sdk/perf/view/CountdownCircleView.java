/*
 * Draws a fixed-size round close button. Idle, it shows a downloaded image or a drawn cross.
 * During a countdown, it shows a progress ring. Given an image URL, ImageLoadTask writes image and
 * imageReady from a background thread and posts back through handler. Until imageReady is set,
 * idle drawing draws nothing. startCountdown sets max to the duration in milliseconds, switches
 * drawing to the ring and feeds elapsed time into progress from a CountDownTimer. It then switches
 * back and calls the listener. While counting down, performClick swallows clicks.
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

public class CountdownCircleView extends View {

    private int trackColor = Color.argb(150, 204, 204, 204);
    private int overlayColor = Color.argb(200, 0, 0, 0);
    private int circleColor = Color.argb(200, 0, 0, 0);
    private int fillColor = Color.rgb(255, 255, 255);
    private int ringColor = Color.rgb(255, 255, 255);
    private int progressColor = Color.rgb(255, 255, 255);
    private int remainingColor = Color.rgb(0, 0, 0);
    private int textColor = Color.rgb(66, 145, 241);

    private RectF circleBounds = new RectF();
    private RectF arcBounds = new RectF();
    private Paint trackPaint;
    private Paint ringPaint;
    private Paint overlayPaint;
    private Paint circlePaint;
    private Paint fillPaint;
    private Paint crossPaint;
    private Paint textPaint;
    private Paint progressPaint;
    private Paint remainingPaint;
    private float textSize;
    private float strokeWidth;
    /**
     * In milliseconds once a countdown has started, with progress clamped to at most max.
     */
    private int progress = 0;
    private int max = 100;
    private int padding;
    private int size;
    /**
     * Android measures angles clockwise from three o'clock, so 270 starts the ring at the top.
     */
    private int startAngle = 270;
    /**
     * Written by the loader thread and read in onDraw.
     */
    boolean imageReady;
    Bitmap image;
    private RectF imageBounds;
    private boolean countingDown;
    /**
     * Created only when an image URL is given.
     */
    Handler handler;


    public CountdownCircleView(Context context, String imageUrl) {
       // Defaults in dp: 45 overall size, 12 text size, 2 stroke width.
       this(context, imageUrl, 45, 12, 2);
    }

    public CountdownCircleView(Context context, String imageUrl, int size, int textSize, int strokeWidth) {
        super(context);
        // The 9dp padding also sets how far the ring, cross and image sit inside the edges.
        padding = (int) MNGUtils.convertDpToPixel(9, getContext());
        setPadding(padding, padding, padding, padding);
        this.textSize = MNGUtils.convertDpToPixel(textSize, getContext());
        this.strokeWidth = MNGUtils.convertDpToPixel(strokeWidth, getContext());
        this.size = (int) MNGUtils.convertDpToPixel(size, getContext());

        // A null URL means the cross can be drawn at once, with no download.
        if (imageUrl == null) {
            imageReady = true;
        } else {
            loadImage(imageUrl);
        }

        initPaints();
    }

    private void loadImage(String imageUrl) {
        handler = new Handler(Looper.getMainLooper());
        new Thread(new ImageLoadTask(this, imageUrl)).start();
    }

    private void initPaints() {
        this.setBackgroundColor(Color.TRANSPARENT);
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);

        overlayPaint = new Paint();
        overlayPaint.setColor(overlayColor);
        overlayPaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(trackColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth / 2);
        fillPaint.setColor(fillColor);

        crossPaint = new Paint();
        crossPaint.setColor(trackColor);
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setStrokeWidth(strokeWidth);
        crossPaint.setColor(ringColor);

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);

        remainingPaint = new Paint();
        remainingPaint.setColor(remainingColor);
        remainingPaint.setStyle(Paint.Style.STROKE);
        remainingPaint.setAntiAlias(true);
        remainingPaint.setStrokeWidth(strokeWidth);
    }

    private float getProgressAngle() {
        // For example, progress 1500 of max 3000 gives 180 degrees.
        return getProgress() / (float) max * 360f;
    }

    private int getProgress() {
        return progress;
    }

    private void setProgress(int progress) {
        this.progress = progress;
        // Caps progress at max so the arc never passes a full circle.
        if (progress > getMax()) {
            this.progress = getMax();
        }
        invalidate();
    }

    private String getText() {
        // Whole seconds remaining, plus one, using integer division. For example, max 5000 and
        // progress 1200 leave 3800 ms, so 3 + 1 = 4. Anything from 0 to 999 ms shows 1.
        return "" + (((max - progress) / 1000) + 1);
    }

    private int getMax() {
        return max;
    }

    private void setMax(int max) {
        // A zero or negative max is ignored and the previous value, 100 at first, is kept.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    private void drawCountdown(Canvas canvas) {
        arcBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        // The elapsed part is drawn clockwise from the top in progressPaint. The rest starts where
        // it ends, in remainingPaint, so together they close the circle.
        canvas.drawArc(arcBounds, startAngle, getProgressAngle(), false, progressPaint);
        canvas.drawArc(arcBounds, startAngle + getProgressAngle(), 360 - getProgressAngle(), false, remainingPaint);
        textPaint.descent();
        textPaint.ascent();
    }

    private void drawContent(Canvas canvas) {
        // Draws nothing while the image download is still pending.
        if (!imageReady) {
            return;
        }
        // A null image after loading, from a failed download or undecodable data, falls back to
        // the cross.
        if (image != null) {
            drawImage(canvas);
        } else {
            drawCloseCross(canvas);
        }
    }

    private void drawCloseCross(Canvas canvas) {
        circleBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);
        int circle_x = getWidth() / 2;
        // The radius stops at the inner edge of the ring stroke. At 45px with padding 9 and stroke
        // 2, that is 22 - 9 - 1 = 12.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2 - padding - strokeWidth / 2, circlePaint);
        canvas.drawArc(circleBounds, 0, 360, false, ringPaint);

        // The cross ends are inset padding plus two strokes from each corner. For example, 9 + 4 =
        // 13 gives a line from (13,13) to (32,32) at 45px.
        float lineExtent = padding + strokeWidth * 2;
        // Draw the 'X'
        canvas.drawLine(lineExtent, lineExtent, getWidth() - lineExtent, getHeight() - lineExtent, crossPaint);
        canvas.drawLine( getWidth() - lineExtent, lineExtent, lineExtent, getHeight() - lineExtent, crossPaint);
    }


    private void drawImage(Canvas canvas) {
        // The bounds come from the view size at the first draw and are then cached.
        if (imageBounds == null) {
            float lineExtent = padding + strokeWidth * 2;
            imageBounds = new RectF();
            imageBounds.set(lineExtent, lineExtent, getWidth() - lineExtent, getHeight() - lineExtent);
        }
        // A null source rect scales the whole bitmap into imageBounds.
        canvas.drawBitmap(image, null, imageBounds, null);
    }

    private void setCountingDown(boolean countingDown) {
        // Every state change leaves the view clickable.
        this.setClickable(true);
        this.countingDown = countingDown;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!countingDown) {
            drawContent(canvas);
        } else {
            drawCountdown(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and is always exactly size by size pixels.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    void startCountdown(final int duration, final CountDownListener listener) {
        setMax(duration);
        setCountingDown(true);
        // Ticks every 50 ms, and each tick sets progress to elapsed milliseconds, duration minus
        // time left.
        new CountDownTimer(duration, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountdownCircleView.this.setProgress((int) (duration - millisUntilFinished));
            }
            @Override
            public void onFinish() {
                // Drawing switches back to the image or cross before the listener runs.
                setCountingDown(false);
                if (listener != null) {
                    listener.onCountDownFinish();
                }
            }
        }.start();


    }


    @Override
    public boolean performClick() {
        // Clicks during a countdown are swallowed and report true. Otherwise the normal click runs
        // and false is returned.
        if (!countingDown) {
            super.performClick();
        }
        return countingDown;
    }


    interface CountDownListener {
        void onCountDownFinish();
    }
}
