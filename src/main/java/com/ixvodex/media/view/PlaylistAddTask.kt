/*
 * Appends the chosen track's id to the selected playlist. Then, inside uiThread, it shows a toast
 * naming the playlist and dismisses the list view's current popup, if there is one.
 */
package com.ixvodex.media.view

import android.widget.Toast
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.uiThread

class PlaylistAddTask(private val selectListener: PlaylistSelectListener, private val selectedPlaylist: Playlist) : () -> Unit {
    override fun invoke() {
        selectedPlaylist.append(selectListener.data.id)
        uiThread {
            Toast.makeText(selectListener.listAudioView.context, selectListener.listAudioView.context.getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + selectedPlaylist.name, Toast.LENGTH_SHORT).show()
            selectListener.listAudioView.popupWindow?.dismiss()
        }
    }
}
