package com.soltebex.util

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.resource.gif.GifDrawable

object BlueStackDrawableUtils {
    private const val ICON_SCALE_TYPE_THRESHOLD_SIZE = 130

    /**
     * Portrait is checked first: 200x300 gives CENTER_INSIDE, 200x150 gives CENTER_CROP, and
     * 100x100 gives null.
     */
    private fun getIconScaleType(width: Int, height: Int): ImageView.ScaleType? {
        return when {
            height > width -> ImageView.ScaleType.CENTER_INSIDE // Image is a portrait so we apply CENTER_INSIDE to avoid cropping.
            width > ICON_SCALE_TYPE_THRESHOLD_SIZE -> ImageView.ScaleType.CENTER_CROP // if the icon is large enough, use CENTER_CROP to remove any blank space around the icon.
            else -> null // in other cases, do not apply a scale type.
        }
    }

    /**
     * Cover images are never cropped here; landscape and square sizes return null.
     */
    private fun getCoverImageScaleType(width: Int, height: Int): ImageView.ScaleType? {
        return when {
            height > width -> ImageView.ScaleType.CENTER_INSIDE // Image is a portrait so we apply CENTER_INSIDE to avoid cropping.
            else -> null
        }

    }

    /**
     * Drawables that are neither bitmaps nor GIFs return null.
     */
    fun getIconScaleType(drawable: Drawable): ImageView.ScaleType? {
        return when (drawable) {
            is BitmapDrawable -> {
                // A BitmapDrawable whose bitmap is null returns null.
                drawable.bitmap?.let {
                    getIconScaleType(it.width, it.height)
                }
            }

            is GifDrawable -> {
                getIconScaleType(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }
            else -> null
        }
    }

    fun getCoverImageScaleType(drawable: Drawable): ImageView.ScaleType? {
        return when (drawable) {
            is BitmapDrawable -> {
                drawable.bitmap?.let {
                    getCoverImageScaleType(it.width, it.height)
                }
            }

            is GifDrawable -> {
                getCoverImageScaleType(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }
            else -> null
        }
    }
}
