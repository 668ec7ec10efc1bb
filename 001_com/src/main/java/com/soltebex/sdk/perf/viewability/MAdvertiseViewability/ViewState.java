/*
 * Captures one snapshot of an ad view's on-screen state: its visible width and height, the visible
 * share of its area as a whole percent, and its alpha combined with its parent's, stamped with the
 * creation time. It also checks that snapshot against viewability limits. All measurements are
 * taken once, in the constructor. The result of the last check is kept so later readers can ask
 * whether the snapshot counted as viewable.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

public class ViewState {
    private Pair size;
    private int percent;
    private float alpha;
    private boolean viewable;
    private float areaRatio;
    /**
     * The creation time marks where this state's interval starts when visible time is summed.
     */
    private long timestamp = System.currentTimeMillis();

    ViewState(View view) {
        this.size = measureVisibleSize(view);
        // Uses the visible size just measured, so measureVisibleSize must run first.
        this.percent = calculatePercent(view, this.size);
        this.areaRatio = this.percent / 100.0f;
        this.alpha = calculateAlpha(view);
    }

    /**
     * Divides visible area by full area and truncates. For example, a 200x100 view showing 200x50
     * gives 10000 / 20000, which is 50; a ratio of 0.995 becomes 99.
     */
    private int calculatePercent(View view, Pair visibleDimensions) {
        int totalArea = view.getWidth() * view.getHeight();
        int visibleArea = (Integer) visibleDimensions.first * (Integer) visibleDimensions.second;
        if (visibleArea == 0) {
            return 0;
        }
        return (int) (((float) visibleArea / (float) totalArea) * 100);
    }

    private float calculateAlpha(View view) {
        // Only the direct parent's alpha is applied: a parent at 0.5 and a view at 0.8 give 0.4.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            return ((ViewGroup) view.getParent()).getAlpha() * view.getAlpha();
        }

        return view.getAlpha();
    }

    private Pair measureVisibleSize(View view) {
        Rect frame = new Rect();
        // A view that is not shown leaves the rect empty, giving 0x0 and therefore a percent of 0.
        if (view.isShown()) {
            view.getGlobalVisibleRect(frame);
        }
        return new Pair(frame.width(), frame.height());
    }

    int getWidth() {
        return (Integer) size.first;
    }

    int getHeight() {
        return (Integer) size.second;
    }

    int getPercent() {
        return percent;
    }

    float getAlpha2() {
        return alpha;
    }

    /**
     * Compares size, percent and alpha, with alpha compared for exact float equality; the
     * timestamp and the viewable flag are ignored.
     */
    public boolean isSameAs(ViewState other) {
        if (other == null) {
            return false;
        } else if (this.getWidth() == other.getWidth() &&
                this.getHeight() == other.getHeight() &&
                this.percent == other.getPercent() &&
                this.alpha == other.getAlpha2()) {
            return true;
        }
        return false;
    }

    /**
     * All three limits must hold, and the outcome is stored so isViewable returns it; before any
     * check, isViewable is false.
     */
    boolean meetsSettings(MAdvertiseViewabilitySettings settings) {
        boolean sMet = this.getWidth() >= settings.getWidth() && this.getHeight() >= settings.getHeight();
        boolean pMet = this.getPercent() >= settings.getPercent();
        boolean aMet = this.getAlpha2() >= settings.getAlpha();
        this.viewable = sMet && pMet && aMet;
        return this.viewable;
    }

    boolean meetsThreshold(int threshold, float alpha) {
        boolean pMet = this.getPercent() >= threshold;
        boolean aMet = this.getAlpha2() >= alpha;
        this.viewable = pMet && aMet;
        return this.viewable;
    }

    boolean isViewable() {
        return this.viewable;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        return "{" +
                "size=" + size +
                ", percent=" + percent +
                ", alpha=" + alpha +
                '}';
    }
}
