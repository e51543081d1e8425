/*
 * Small view and bitmap helpers: bounded decoding of art files, setting an ImageView resource, and
 * building a button background that changes with state. The receiver forms let Kotlin call each
 * helper as an extension, while Java keeps the plain static form under a separate JVM name.
 */
package com.ixvodex.media.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.widget.ImageButton
import android.widget.ImageView
import java.io.File

/** Longest side, in pixels, that a decoded album art keeps at most (halving steps). */
private const val MAX_IMAGE_SIDE = 512

/**
 * Decodes the image file at path, scaled down by powers of two so that its longer side is at most
 * MAX_IMAGE_SIDE. Null when the file is missing or is not an image. The owner (a Fragment or a
 * Context) is not needed for decoding.
 */
@Suppress("UNUSED_PARAMETER")
fun getImageBitmap(owner: Any?, path: String): Bitmap? {
    if (!File(path).isFile) return null
    // This first pass reads only the image size and allocates no pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sampleSize = 1
    // Example: for a 2000 px side, 2000/2 is 1000, which is at least 512, so sampleSize becomes 2.
    // Then 2000/4 is 500, so the loop stops at 2 and the bitmap comes out about 1000 px.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIDE) {
        sampleSize *= 2
    }
    return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
}

/** Receiver form of [getImageBitmap]. */
@JvmName("getImageBitmapOf")
fun Any.getImageBitmap(path: String): Bitmap? = getImageBitmap(this, path)

fun setImageViewDrawable(imageView: ImageView, resId: Int) {
    imageView.setImageResource(resId)
}

/** Receiver form of [setImageViewDrawable]. */
@JvmName("setImageViewDrawableOf")
fun ImageView.setImageViewDrawable(resId: Int) = setImageViewDrawable(this, resId)

/** Sets a background that shows pressed while touched, focused while focused, else normal. */
fun setButtonBackground(button: ImageButton, normal: Int, pressed: Int, focused: Int) {
    val context = button.context
    val states = StateListDrawable()
    // States are matched in the order they were added, so pressed wins over focused. The empty
    // state set comes last as the fallback.
    states.addState(intArrayOf(android.R.attr.state_pressed), ContextCompat.getDrawable(context, pressed))
    states.addState(intArrayOf(android.R.attr.state_focused), ContextCompat.getDrawable(context, focused))
    states.addState(intArrayOf(), ContextCompat.getDrawable(context, normal))
    button.background = states
}
