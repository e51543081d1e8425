/*
 * Paints its text with a horizontal gradient that spans the view's width and is rebuilt whenever
 * the size changes.
 */
package com.ixvodex.media.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose text is painted with a left-to-right gradient (white to light blue; used on the dark mini player).
 */
class GradientTextView2(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shader runs from x 0 to w, across the whole view rather than just the text; CLAMP
        // keeps the end colour beyond it.
        paint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, 0xFFFFFFFF.toInt(), 0xFF80D8FF.toInt(), Shader.TileMode.CLAMP)
    }
}
