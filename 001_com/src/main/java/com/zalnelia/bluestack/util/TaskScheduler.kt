/*
 * Runs tasks after a delay, once or repeatedly, on Default-dispatcher coroutines; each instance
 * holds only its latest job, so cancel() stops only that job.
 */
package com.zalnelia.bluestack.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TaskScheduler {

    private var job: Job? = null

    fun scheduleOnce(delayMillis: Long, task: Task) {
        // Replaces the held job without cancelling the old one, so an earlier job keeps running
        // beyond cancel()'s reach.
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            task.run()
        }
    }

    fun scheduleRepeating(delayMillis: Long, periodMillis: Long, task: Task) {
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            // Loops until cancelled, so with delay 0 and period 1000 the runs start near 0, 1000
            // and 2000 ms, plus each run's own duration.
            while (true) {
                task.run()
                delay(periodMillis)
            }
        }
    }

    fun cancel() {
        job?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
    }
    companion object {
        @JvmStatic
        fun createInstance(): TaskScheduler = TaskScheduler()

        fun scheduleOnceAsync(delayMillis: Long, task: Task): Job =
            CoroutineScope(Dispatchers.Default).launch {
                delay(delayMillis)
                task.run()
            }
    }

    interface Task {
        fun run()
    }
}
