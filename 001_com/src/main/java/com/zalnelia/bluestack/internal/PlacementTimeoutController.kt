package com.zalnelia.bluestack.internal

import android.os.Handler
import android.os.Looper
import com.zalnelia.bluestack.internal.config.Placement

/**
 * Bounds a placement's whole waterfall by the time-out its configuration gives: once it has passed, the adapter
 * loading at that time is told, and no further ad server is tried.
 */
class PlacementTimeoutController(
    private val placement: Placement,
    private val handler: Handler = Handler(Looper.getMainLooper()),
) {
    fun interface TimeoutListener {
        fun onPlacementTimeout()
    }

    private var listener: TimeoutListener? = null
    private var timedOut = false
    private val timeoutRunnable = Runnable {
        timedOut = true
        listener?.onPlacementTimeout()
    }

    /**
     * Any pending time-out is dropped first, so a restart counts afresh; a timeoutMillis of 0
     * fires on the next turn of the loop.
     */
    fun start() {
        timedOut = false
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, placement.timeoutMillis)
    }

    /**
     * timedOut keeps its value here; only start() clears it.
     */
    fun stop() {
        handler.removeCallbacks(timeoutRunnable)
        listener = null
    }

    fun isTimedOut(): Boolean = timedOut

    fun setListener(listener: TimeoutListener?) {
        this.listener = listener
    }
}
