package com.ixvodex.media.view

import android.view.View

/**
 * A tap on the full-screen backdrop of the Library song popup closes the popup.
 */
class RootClickListener(private val outer: ListAudioView) : View.OnClickListener {
    override fun onClick(v: View?) {
        outer.popupWindow?.dismiss()
    }
}
