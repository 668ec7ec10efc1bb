/*
 * Gives wall-clock epoch milliseconds through a static, JVM-callable function.
 */
package com.zalnelia.bluestack.util.time

internal abstract class Clock {
    companion object {
        @JvmStatic
        fun currentMillis(): Long = System.currentTimeMillis()
    }
}
