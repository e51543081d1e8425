/*
 * Spaces out RecyclerView rows by adding a bottom offset to each item.
 */
package com.ixvodex.media.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves a small gap (4 dp) below each row of the home lists.
 */
class HomeListItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Converts dp to pixels: at a density of 2.5 this is 10 px. toInt truncates any fraction.
     */
    private val space = (4 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, space)
    }
}
