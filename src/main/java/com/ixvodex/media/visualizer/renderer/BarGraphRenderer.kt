/*
 * Splits rect into equal slots, one per bar, and narrows each slot by an eighth of its width on
 * both sides. It draws a filled rect for every slot whose byte pair has a power above 1.
 */
package com.ixvodex.media.visualizer.renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.log10

/**
 * Bar graph of an FFT frame: one bar for every `divisions` bytes, taking the byte pair at the
 * start of each division as real and imaginary part. The bar height is the bin's power in dB
 * against the largest power a byte pair can hold; bars grow down from the top when top is true,
 * otherwise up from the bottom.
 */
class BarGraphRenderer(
    private val divisions: Int,
    private val paint: Paint,
    private val top: Boolean
) : Renderer() {

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // A fresh Paint is black; give the bars a colour that shows on the player's background.
        if (paint.color == Color.BLACK) {
            paint.color = Color.argb(200, 56, 138, 252)
        }
    }

    override fun render(canvas: Canvas, data: ByteArray, rect: Rect) {
        val bars = data.size / divisions
        // A frame shorter than divisions gives zero bars, and a view not yet laid out has no area,
        // so in both cases nothing is drawn.
        if (bars == 0 || rect.width() <= 0 || rect.height() <= 0) return
        val barWidth = rect.width().toFloat() / bars
        // With 64 bars in 400 pixels, each slot is 6.25 wide, and the bar is 4.6875 wide after
        // losing 0.78125 on each side.
        val gap = barWidth / 8
        for (i in 0 until bars) {
            val index = divisions * i
            if (index + 1 >= data.size) break
            val rfk = data[index].toInt()
            val ifk = data[index + 1].toInt()
            val magnitude = (rfk * rfk + ifk * ifk).toFloat()
            // Power 0 would make log10 negative infinity, and power 1 is 0 dB, a zero-height bar,
            // so both are skipped.
            if (magnitude <= 1f) continue
            val dbValue = 10 * log10(magnitude)
            // Example: the pair 3 + 4i has power 25, about 13.98 dB, against a maximum of about
            // 45.15 dB, so the bar takes about 31% of rect's height.
            val height = rect.height() * (dbValue / MAX_DB).coerceAtMost(1f)
            val left = rect.left + i * barWidth + gap
            val right = rect.left + (i + 1) * barWidth - gap
            if (top) {
                canvas.drawRect(left, rect.top.toFloat(), right, rect.top + height, paint)
            } else {
                canvas.drawRect(left, rect.bottom - height, right, rect.bottom.toFloat(), paint)
            }
        }
    }

    private companion object {
        /** 10 * log10(128² + 128²): the power of the largest byte pair. */
        val MAX_DB = (10 * log10(2.0 * 128 * 128)).toFloat()
    }
}
