/*
 * Callback pair for reporting when a target view is attached or detached.
 */
package com.soltebex.sdk.perf.viewability;

import android.view.View;

public interface ViewabilityListener {

    void onViewAttached(final View target);

    void onViewDetached(final View target);
}
