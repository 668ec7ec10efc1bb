package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.source.preload.PreloadManagerListener
import com.soltebex.util.MNGDebugLog

/**
 * A wrapper class of ExoPlayer's [DefaultPreloadManager]
 *
 * @param preloadBuilder A [androidx.media3.exoplayer.source.preload.DefaultPreloadManager.Builder] that was
 * built with the target PreloadStatusControl
 * @param mediaItem The target media item to be preloaded and played
 */
@UnstableApi
class MediaPreloader(
    private val preloadBuilder: DefaultPreloadManager.Builder,
    private val mediaItem: MediaItem
) {
    private val tag: String = "ExoplayerPreloader"

    /**
     * Built lazily on first use by start(), buildExoPlayer() or release().
     */
    private val preloadManager by lazy { preloadBuilder.build() }

    /**
     * Start pre-load
     */
    fun start() {
        preloadManager.addListener(
            object : PreloadManagerListener {
                override fun onCompleted(mediaItem: MediaItem) {
                    super.onCompleted(mediaItem)
                    MNGDebugLog.d(tag, "Preloading completed: $mediaItem")
                }

                override fun onError(exception: PreloadException) {
                    super.onError(exception)
                    MNGDebugLog.e(tag, "Error occurred during pre-load: ${exception.message}")
                }
            }
        )
        // Rank 0 is the index passed to the status control, which gives every index the same
        // target. The item must be added before invalidate() starts preloading.
        preloadManager.add(mediaItem, 0)
        MNGDebugLog.d(tag, "Start preload")
        preloadManager.invalidate()
    }

    /***
     * Build [ExoPlayer] with configured [DefaultPreloadManager.Builder]
     *
     * @param context Application context
     */
    fun buildExoPlayer(context: Context): ExoPlayer {
        val playerBuilder = ExoPlayer.Builder(context)

        // The player comes from the same builder as the preload manager so it can play the
        // preloaded source.
        val player = preloadBuilder.buildExoPlayer(playerBuilder)
        val cachedMediaSource: MediaSource? = preloadManager.getMediaSource(mediaItem)

        // Null when start() was not called first; the player is then returned with no media source
        // set.
        if (cachedMediaSource != null) {
            player.setMediaSource(cachedMediaSource)
        } else {
            MNGDebugLog.e(tag, "preloadManager return null media source")
        }
        return player
    }

    /**
     * Release the resources held by the preload manager.
     */
    fun release() {
        preloadManager.release()
    }
}
