/*
 * Runs the action at once when called on the main thread; otherwise it posts the action to the
 * main looper to run later.
 */
package com.zalnelia.bluestack.util

import android.content.Context
import android.os.Handler
import android.os.Looper

internal abstract class MainThreadRunner {

    companion object {
        @JvmStatic
        fun runOnMainThread(context: Context, action: Runnable) {
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                action.run()
            } else {
                Handler(context.mainLooper).post(action)
            }
        }
    }
}
