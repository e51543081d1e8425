/*
 * popupWindow is null when no popup has been made, and then the tap does nothing.
 */
package com.ixvodex.media.view

import android.view.View

/**
 * A tap on the full-screen backdrop of the Library song popup closes the popup.
 */
class RootClickListener(private val listAudioView: ListAudioView) : View.OnClickListener {
    override fun onClick(v: View?) {
        listAudioView.popupWindow?.dismiss()
    }
}
