/*
 * Declares two callbacks, each receiving a non-null view, for attach and detach.
 */
package com.soltebex.sdk.perf.viewability;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewTrackingListener {
    void onViewAttached(@NonNull View view);
    void onViewDetached(@NonNull View view);
}
