/*
 * Dismisses the ListAudioView's current popup on click; nothing happens when none is set.
 */
package com.ixvodex.media.view

import android.view.View

/**
 * The popup's close button dismisses the Library song popup.
 */
class CloseClickListener(private val listAudioView: ListAudioView) : View.OnClickListener {
    override fun onClick(v: View?) {
        listAudioView.popupWindow?.dismiss()
    }
}
