package com.zalnelia.bluestack.internal.initialization;

import com.soltebex.models.BlueStackInitializationStatus;

public interface InitializationListener {

    /**
     * A single abstract method, so a lambda can implement this listener.
     */
    void onStatusReceived(BlueStackInitializationStatus blueStackInitializationStatus);
}
