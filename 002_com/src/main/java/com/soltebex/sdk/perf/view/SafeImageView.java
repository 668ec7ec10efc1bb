/*
 * Keeps recycled bitmaps away from ImageView, because drawing a recycled Bitmap throws at runtime.
 * onDraw skips the frame when the current BitmapDrawable holds a recycled bitmap. Both setters
 * keep the previous image rather than accept a recycled one.
 */
package com.soltebex.sdk.perf.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class SafeImageView extends ImageView {
    public SafeImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // Returning before super.onDraw leaves this frame without the image.
            if (bitmapDrawable.getBitmap().isRecycled()) {
                return;
            }
        }

        super.onDraw(canvas);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap still reaches super, which clears the image.
        if(bm!=null && bm.isRecycled()){
            return;
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // A BitmapDrawable without a bitmap is ignored as well. Other drawable types and null
            // pass through to super.
            if (bitmapDrawable.getBitmap() == null) return;
            if (bitmapDrawable.getBitmap().isRecycled()) {
                return;
            }
        }
        super.setImageDrawable(drawable);
    }
}
