/*
 * Holds the list of per-adapter statuses; the constructor and setter store the given reference as
 * is, and the getter returns that same list, so every holder of it sees the same changes.
 */
package com.soltebex.models;

import java.util.List;

public class BlueStackInitializationStatus {

    private List<BlueStackAdapterStatus> mAdapterStatus;

    public BlueStackInitializationStatus(List<BlueStackAdapterStatus> adapterStatus) {
        mAdapterStatus = adapterStatus;
    }

    public List<BlueStackAdapterStatus> getAdapterStatus() {
        return mAdapterStatus;
    }

    public void setAdapterStatus(List<BlueStackAdapterStatus> adapterStatus) {
        this.mAdapterStatus = adapterStatus;
    }

}
