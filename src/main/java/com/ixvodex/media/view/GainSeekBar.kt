/*
 * A custom gain slider that draws itself from progress and turns horizontal drags into new
 * progress values. onDraw and onTouchEvent share the same geometry: a thumb radius of a quarter of
 * the height, with the track inset by that radius at both ends. Only a drag that changes the value
 * calls the listener; setting progress from code only redraws. While disabled it ignores touches
 * and draws the fill dimmed.
 */
package com.ixvodex.media.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.musicplayer.bassbooster.mp3player.music2018.R

/**
 * The booster's gain bar: a horizontal track with the part up to progress filled and a round
 * thumb. progress runs 0..MAX (BoosterSetting maps it to a gain of progress - 20 dB, so 0..40 is
 * -20..+20 dB). A touch drag moves it while enabled and tells the listener of each change.
 */
class GainSeekBar : View {
    var progress: Int = 0
        set(value) {
            // Clamped into range: 45 becomes 40 and -3 becomes 0. The listener is not called here.
            field = value.coerceIn(0, MAX)
            invalidate()
        }

    private var onProgressChanged: ((Int) -> Unit)? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        trackPaint.color = ContextCompat.getColor(context, R.color.art_slot)
        fillPaint.color = ContextCompat.getColor(context, R.color.colorAccent)
    }

    fun setOnProgressChangedListener(listener: (Int) -> Unit) {
        onProgressChanged = listener
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Example: height 48 gives a radius of 12 and a trackHalf of 4, so the track is 8 px tall
        // and the thumb fits at both ends.
        val radius = height / 4f
        val left = paddingLeft + radius
        val right = width - paddingRight - radius
        val centerY = height / 2f
        val trackHalf = height / 12f
        // Example: left 12, right 212 and progress 20 give x = 112.
        val x = left + (right - left) * progress / MAX
        fillPaint.alpha = if (isEnabled) 255 else 90
        canvas.drawRect(left, centerY - trackHalf, right, centerY + trackHalf, trackPaint)
        canvas.drawRect(left, centerY - trackHalf, x, centerY + trackHalf, fillPaint)
        canvas.drawCircle(x, centerY, radius, fillPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets a disabled bar's touches go to other views.
        if (!isEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking over the drag until the finger lifts.
                parent?.requestDisallowInterceptTouchEvent(true)
                val radius = height / 4f
                val left = paddingLeft + radius
                val right = width - paddingRight - radius
                // The inverse of onDraw's mapping, rounded: with left 12, right 212 and x 117,
                // (105 / 200) * 40 + 0.5 = 21.5, which gives 21. A view too narrow for a track
                // gives 0.
                val newProgress = if (right <= left) 0 else (((event.x - left) / (right - left)) * MAX + 0.5f).toInt().coerceIn(0, MAX)
                if (newProgress != progress) {
                    progress = newProgress
                    onProgressChanged?.invoke(progress)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }
        }
        // Other actions are also consumed, so the drag stream stays with this view.
        return true
    }

    companion object {
        /** progress 0..40 is the gain -20..+20 dB that BoosterSetting reads as progress - 20. */
        private const val MAX = 40
    }
}
