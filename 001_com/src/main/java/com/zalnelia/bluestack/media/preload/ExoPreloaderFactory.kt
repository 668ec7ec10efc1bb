/*
 * Builds a MediaPreloader from an ad response: the VAST preload duration becomes the amount
 * DurationPreloadStatusControl loads per item, and the VAST media file URL becomes the one item to
 * preload.
 */
package com.zalnelia.bluestack.media.preload

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import com.soltebex.sdk.perf.request.MNGRequestAdResponse

@UnstableApi
abstract class ExoPreloaderFactory {
    companion object {

        fun createPreloader(context: Context, adResponse: MNGRequestAdResponse): MediaPreloader {

            val builder = DefaultPreloadManager.Builder(
                context,
                DurationPreloadStatusControl(adResponse.vastPreloadDuration.toLong())
            )
            // The builder is passed on unbuilt, because MediaPreloader builds the manager lazily
            // and also makes its player from it.
            return MediaPreloader(
                builder,
                toMediaItem(adResponse)
            )
        }

        fun toMediaItem(adResponse: MNGRequestAdResponse): MediaItem {

            return MediaItem.fromUri(adResponse.vastConfiguration.mediaFile.mediaUrl)
        }
    }
}
