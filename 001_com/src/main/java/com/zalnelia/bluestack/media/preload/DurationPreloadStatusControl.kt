package com.zalnelia.bluestack.media.preload

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl

/**
 * A custom [androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl] that preloads a specified amount
 * of time of each media item
 *
 * @property durationMs amount of milliseconds to preload
 */
@UnstableApi
class DurationPreloadStatusControl(private val durationMs: Long) :
    TargetPreloadStatusControl<Int, DefaultPreloadManager.PreloadStatus> {

    /**
     * Every index gets the same target, so each item is preloaded up to durationMs regardless of
     * its position in the preload list.
     */
    override fun getTargetPreloadStatus(index: Int): DefaultPreloadManager.PreloadStatus {
        return DefaultPreloadManager.PreloadStatus.specifiedRangeLoaded(durationMs)
    }
}
