/*
 * Immutable record of a view declared as a friendly obstruction: it wraps the view, captures the
 * view's class name when it is built, and keeps the given purpose and optional description.
 */
package com.iab.omid.library.madvertise.internal;

import androidx.annotation.Nullable;
import android.view.View;

import com.iab.omid.library.madvertise.adsession.FriendlyObstructionPurpose;

public class ObstructionInfo {

    private final com.iab.omid.library.madvertise.e.a viewWrapper;
    private final String viewClassName;
    private final FriendlyObstructionPurpose purpose;
    private final String description;

    public ObstructionInfo(View view, FriendlyObstructionPurpose purpose, @Nullable String description) {
        this.viewWrapper = new com.iab.omid.library.madvertise.e.a(view);
        // The view must be non-null since getClass is called on it; getCanonicalName gives null
        // for anonymous or local classes, so this field can be null.
        this.viewClassName = view.getClass().getCanonicalName();
        this.purpose = purpose;
        this.description = description;
    }

    public com.iab.omid.library.madvertise.e.a getViewWrapper() {
        return viewWrapper;
    }

    public String getViewClassName() {
        return viewClassName;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }

}
