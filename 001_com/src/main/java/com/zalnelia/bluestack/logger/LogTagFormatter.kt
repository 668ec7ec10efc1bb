/*
 * Maps a tag to a BlueStack log tag using its last colon-separated part.
 */
package com.zalnelia.bluestack.logger

internal object LogTagFormatter {
    fun formatTag(tag: String): String {
        // E.g. "a...MNGBanner" yields "BlueStack:Banner".
        val processedTag = tag.replace("...", ":")
        return when (val lastPart = processedTag.split(":").lastOrNull()) {
            "MNG-Ads-SDK", null -> "BlueStack"
            else -> "BlueStack:${lastPart.replace("MNG", "")}"
        }
    }
}
