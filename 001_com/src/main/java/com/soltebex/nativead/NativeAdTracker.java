/*
 * Contract for reporting native ad impressions, with either Bundle or Map extras, and clicks, plus
 * registering a listener to be signalled when an impression is tracked.
 */
package com.soltebex.nativead;

import android.os.Bundle;

import java.util.Map;

public interface NativeAdTracker {
    void recordImpression(final Bundle extras);

    void recordImpression(final Map<String, Object> extras);

    void performClick(final Bundle extras);

    void setNativeAdImpressionListener(NativeAdImpressionListener nativeAdImpressionListener);
}
