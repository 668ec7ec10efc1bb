/*
 * Draws a round close button of fixed 40dp size: a translucent grey ring, a dark disc inset 5px
 * inside it, and a white cross whose ends lie on the 45-degree diagonals of the ring.
 */
package com.soltebex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.soltebex.util.MNGUtils;

public class CloseButtonView extends View {
    private Paint mPaint;
    private int mSize;
    private int ringColor = Color.argb(150, 204, 204, 204);
    private int circleColor = Color.argb(200, 0, 0, 0);
    private int crossColor = Color.rgb(255, 255, 255);

    public CloseButtonView(Context context) {
        super(context);
        
        mSize = (int)MNGUtils.convertDpToPixel(40, context);
        int padding = (int)MNGUtils.convertDpToPixel(2, context);
        setPadding(padding, padding, padding, padding);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(5);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas mCanvas) {
        super.onDraw(mCanvas);
        // With equal padding the deltas are zero and the centre is size/2. The radius subtracts
        // both horizontal paddings, so a 40px side with 2px padding gives centre (20,20) and
        // radius 20-2-2=16.
        int size = Math.min(getWidth(), getHeight());
        int deltaWidth = getPaddingLeft() - getPaddingRight();
        int deltaHeight = getPaddingTop() - getPaddingBottom();
        int mRadius = size / 2;
        mRadius = mRadius - getPaddingLeft() - getPaddingRight();
        int mCenterWidth = deltaWidth + size / 2;
        int mCenterHeight = deltaHeight + size / 2;

        mPaint.setColor(ringColor);
        mCanvas.drawCircle(mCenterWidth, mCenterHeight, mRadius, mPaint);
        mPaint.setColor(circleColor);
        // The disc is 5px smaller than the first circle, so only a 5px band of ringColor shows
        // around it.
        mCanvas.drawCircle(mCenterWidth, mCenterHeight, mRadius - 5, mPaint);
        mPaint.setColor(crossColor);

        // s is the x and y offset of a 45-degree point on the circle. With radius 16, s≈11.31 and
        // p=21, so tlx=tly=2+21-11.31≈11.69.
        float s = (float)(mRadius * Math.cos(Math.toRadians(45)));
        float p = (float)5 + mRadius;

        //top left
        float tlx = getPaddingLeft() + p - s;
        float tly = getPaddingTop() + p - s;
        //right
        float trx = getPaddingRight() + p - s;
        //bottom
        float by = getPaddingBottom() + p - s;

        mPaint.setStrokeWidth(2);
        // Adding the padding again gives endpoints ≈(13.69,13.69) to (26.31,26.31), plus the
        // mirrored pair, so the two diagonals cross at the centre (20,20).
        mCanvas.drawLine(tlx + getPaddingLeft(), tly + getPaddingTop(), size - getPaddingRight() - trx,
                size - getPaddingBottom() - by, mPaint);
        mCanvas.drawLine(size - getPaddingRight() - trx, tly + getPaddingTop(),
                tlx + getPaddingLeft(), size - getPaddingBottom() - by, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports a 40dp square and ignores the measure specs passed in.
        setMeasuredDimension(mSize, mSize);
    }
}
