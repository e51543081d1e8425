/*
 * Subclasses are called on every draw of the view while it is drawing.
 */
package com.ixvodex.media.visualizer.renderer

import android.graphics.Canvas
import android.graphics.Rect

/** Draws one FFT frame into rect of the VisualizerView's canvas. */
abstract class Renderer {
    abstract fun render(canvas: Canvas, data: ByteArray, rect: Rect)
}
