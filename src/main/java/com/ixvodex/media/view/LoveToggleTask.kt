/*
 * As a () -> Unit it can be passed wherever a function is expected; invoke reads the playlists,
 * flips this song's membership in the id-1 list and then posts exactly one of the two popup tasks.
 */
package com.ixvodex.media.view

import android.view.View
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.uiThread

/**
 * Adds the track to the Favorite playlist (id 1) when it is not in it, and removes every
 * occurrence when it is; then LoveAddedTask or LoveRemovedTask updates the popup on the UI thread.
 * Runs on the calling thread, which must not be the UI thread while the playlists are not loaded.
 */
class LoveToggleTask(private val data: AudioData, val listAudioView: ListAudioView, val view: View?) : () -> Unit {
    override fun invoke() {
        // If no playlist has id 1, it stops here and posts no popup update. A null id list counts
        // as "not a member", so the song is appended.
        val favorite = Playlist.getInstance(listAudioView.appDatabase?.playlistDao()).find { it.id == 1L } ?: return
        // Compares whole ids, so song 12 is not taken for a match inside "112".
        val ids = favorite.listId()
        if (ids != null && ids.contains(data.id)) {
            favorite.remove(data.id)
            uiThread(LoveRemovedTask(this))
        } else {
            favorite.append(data.id)
            uiThread(LoveAddedTask(this))
        }
    }
}
