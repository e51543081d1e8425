/*
 * Each tap hands a new LoveToggleTask for the popup's track to asyn, together with the
 * ListAudioView and the view; the toggle itself happens in that task.
 */
package com.ixvodex.media.view

import android.view.View
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.asyn

/**
 * The popup's love item. The toggle runs off the UI thread in a LoveToggleTask; a null track does
 * nothing.
 */
class LoveClickListener(private val data: AudioData?, private val listAudioView: ListAudioView, private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (data == null) {
            return
        }
        asyn(LoveToggleTask(data, listAudioView, view))
    }
}
