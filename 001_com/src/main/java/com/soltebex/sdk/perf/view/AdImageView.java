/*
 * An ImageView that skips drawing, and refuses new images, whose bitmap has already been recycled,
 * so the framework never draws a freed bitmap.
 */
package com.soltebex.sdk.perf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AdImageView extends ImageView {
	public AdImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)getDrawable();
			// A recycled bitmap skips the whole frame, including any background drawn by the
			// superclass.
			if(bd.getBitmap().isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap still passes through, so callers can clear the image.
		if(bm!= null && bm.isRecycled()) {
			return ;
		}
		super.setImageBitmap(bm);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)drawable;
			// A BitmapDrawable without a bitmap is ignored too, so the previous image stays.
			if(bd.getBitmap() == null) {
				return;
			}
			if(bd.getBitmap().isRecycled()) {
				return;
			}
		}
		super.setImageDrawable(drawable);
	}
}
