/*
 * which must be a valid index into that shared list, or the lookup throws before the dialog
 * closes; the add goes to asyn first and the dialog is dismissed right after.
 */
package com.ixvodex.media.view

import android.content.DialogInterface
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.asyn

/**
 * The add-to-playlist choice of the Library song popup. which indexes Playlist.getInstance(null),
 * the same list the dialog's adapter shows; PlaylistAddTask appends the track off the UI thread.
 */
class PlaylistSelectListener(val data: AudioData, val listAudioView: ListAudioView) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        asyn(PlaylistAddTask(this, Playlist.getInstance(null)[which]))
        dialog?.dismiss()
    }
}
