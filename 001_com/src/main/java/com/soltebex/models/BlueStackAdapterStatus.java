/*
 * Record of one adapter's initialization outcome: a state, the provider it belongs to and a
 * free-text description, all set only at construction and exposed through getters.
 */
package com.soltebex.models;

import com.soltebex.enumeration.BlueStackAdapterInitializationState;

public class BlueStackAdapterStatus {
    private BlueStackAdapterInitializationState mState;
    private String mProvider;
    private String mDescriptionStatus;


    public BlueStackAdapterStatus(BlueStackAdapterInitializationState state, String provider, String descriptionStatus) {
        mState = state;
        mProvider = provider;
        mDescriptionStatus = descriptionStatus;
    }

    public BlueStackAdapterInitializationState getState() {
        return mState;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getDescriptionStatus() {
        return mDescriptionStatus;
    }

}
