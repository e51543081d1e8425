/*
 * ImageView measures first, then the height is replaced by the width, so a 300-pixel-wide slot
 * gives a 300 by 300 view whatever heightMeasureSpec allowed.
 */
package com.ixvodex.media.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView whose height always equals its measured width.
 */
class SquareImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
