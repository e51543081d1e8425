/*
 * Keeps the newest FFT and waveform frames and, on each draw, hands the FFT frame to every
 * renderer in the order they were added, so later renderers paint over earlier ones. Frames are
 * stored by reference here, not copied. The waveform frame is kept for readers but is never drawn
 * and never triggers a redraw.
 */
package com.ixvodex.media.visualizer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.ixvodex.media.visualizer.renderer.Renderer

/**
 * Draws the latest FFT frame through its renderers. Frames arrive from VisualizerThread; nothing is
 * drawn while isDraw is false (the page is off screen or being dragged).
 */
class VisualizerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val renderers = ArrayList<Renderer>()
    private val rect = Rect()

    /** The latest FFT frame, null until the first one arrives. */
    var fftBytes: ByteArray? = null
        private set

    /** The latest waveform frame, null until the first one arrives. */
    var waveformBytes: ByteArray? = null
        private set

    var isDraw: Boolean = false
        set(value) {
            field = value
            // Turning drawing off also redraws, and onDraw then stops right after super, so the
            // bars disappear.
            invalidate()
        }

    fun clearRenderers() {
        renderers.clear()
    }

    fun addRenderer(renderer: Renderer) {
        renderers.add(renderer)
    }

    /** Takes a new FFT frame; the sampling rate of the song does not change how bars are drawn. */
    @Suppress("UNUSED_PARAMETER")
    fun updateVisualizerFFT(bytes: ByteArray, samplingRate: Int) {
        fftBytes = bytes
        if (isDraw) invalidate()
    }

    fun updateVisualizer(bytes: ByteArray) {
        waveformBytes = bytes
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val fft = fftBytes ?: return
        if (!isDraw) return
        // One Rect is reused for every frame, and its size follows the view's current width and
        // height.
        rect.set(0, 0, width, height)
        for (renderer in renderers) {
            renderer.render(canvas, fft, rect)
        }
    }
}
