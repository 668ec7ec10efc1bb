/*
 * Callback receiving the InitializationStatus after SDK initialization completes or fails.
 */
package com.zalnelia.bluestack.initialization

interface InitializationListener {
    fun onInitialized(status: InitializationStatus)
}
