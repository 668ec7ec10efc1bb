/*
 * Captures, when constructed, how much of a view is on screen: its visible width and height from
 * the global visible rect, the share of its area those cover, and its alpha times its direct
 * parent's alpha. Snapshots are compared with earlier ones through isSameAs and judged by
 * meetsSettings or meetsThreshold. Both judging methods store their result in the viewable flag
 * that isViewable returns, and that flag stays false until one of them runs.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class ViewabilitySnapshot {
	private Pair<Integer, Integer> size;
	private int percent;
	private float alpha;
	private boolean viewable;
	private long timestamp;
	
	ViewabilitySnapshot(View view) {
		this.timestamp = System.currentTimeMillis();
		this.size = measureVisibleSize(view);
		this.percent = computePercent(view, size);
		alpha = computeAlpha(view);
	}
	
	private int computePercent(View view, Pair<Integer, Integer> size) {
		int totSquare = view.getWidth() * view.getHeight();
		int visSquare = size.first * size.second;
		// The float cast avoids integer division: for a 200x100 view with 200x50 visible, the
		// result is 10000 / 20000 * 100 = 50. A visible area of 0 returns 0 without dividing.
		return visSquare == 0 ? 0 : (int)((visSquare / (float)totSquare) * 100);
	}

	private float computeAlpha(View view) {
		if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
			// Only the immediate parent's alpha is applied, so a view at 0.5 inside a parent at
			// 0.8 gives 0.4.
			return view.getAlpha() * ((ViewGroup) view.getParent()).getAlpha();
		}
		return view.getAlpha();
	}

	private Pair<Integer, Integer> measureVisibleSize(View view) {
		Rect rect = new Rect();
		// A view that is not shown leaves the rect empty, so the size is 0x0 and the percent is 0.
		if (view.isShown())
			view.getGlobalVisibleRect(rect);
		return new Pair<>(rect.width(), rect.height());
	}

	int getVisibleWidth(){
		return (int)size.first;
	}
	
	int getVisibleHeight(){
		return (int)size.second;
	}
	
	int getPercent(){
		return percent;
	}
	
	float getAlpha2(){
		return alpha;
	}
	
	public boolean isSameAs(ViewabilitySnapshot other) {
		if (other == null)
			return false;
		return this.getVisibleWidth() == other.getVisibleWidth()
				&& this.getVisibleHeight() == other.getVisibleHeight()
				&& this.percent == other.getPercent()
				&& this.alpha == other.getAlpha2();
	}
	
	boolean meetsSettings(@NonNull MAdvertiseViewabilitySettings settings) {
		boolean meetsWidth = getVisibleWidth() >= settings.getWidth();
		boolean meetsHeight = getVisibleHeight() >= settings.getHeight();
		boolean meetsPercent = getPercent() >= settings.getPercent();
		boolean meetsAlpha = getAlpha2() >= settings.getAlpha();
		 // The assignment keeps the verdict, so later isViewable calls report this check.
		 return this.viewable = meetsWidth && meetsHeight && meetsPercent && meetsAlpha;
	}

	boolean meetsThreshold(int percent, float alpha) {
		return this.viewable = getPercent() >= percent &&
				getAlpha2() >= alpha;
	}
	
    boolean isViewable() {
		return viewable;
	}

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override
	public String toString() {
		return "{" +
				"size=" + size +
				", percent=" + percent +
				", alpha=" + alpha +
				'}';
	}

}
