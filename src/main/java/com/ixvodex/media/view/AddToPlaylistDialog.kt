/*
 * Shows a dialog listing the saved playlists and adds the given track to the one the user taps.
 * The owner can set onDismissCallback to be told when the dialog closes. When a playlist is
 * tapped, that playlist is loaded again from the settings DAO by its id and the track's path is
 * added to it. The result is reported in a Snackbar, and the dialog closes only if the add worked.
 */
package com.ixvodex.media.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.setting.model.Setting
import kotlinx.android.synthetic.main.popup_list_playlist.view.*

@SuppressLint("ValidFragment")
class AddToPlaylistDialog(val _context : Context, val data: AudioData): DialogFragment() {
    var onDismissCallback: (() -> Unit)? = null
    var newPlaylist: Playlist? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.popup_list_playlist, container, false)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The callback runs after the framework has done its own dismissal work. It is skipped
        // when no callback is set.
        super.onDismiss(dialog)
        if (onDismissCallback != null) {
            onDismissCallback!!()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.listPopupPlaylist.adapter = ArrayAdapter<Playlist>(_context, android.R.layout.simple_list_item_1, Playlist.getInstance(null))
        view.listPopupPlaylist.setOnItemClickListener { adapterView, childView, position, id ->

            val playList = Setting.getInstance(null).playlistDao.getEntityById((adapterView.adapter.getItem(position) as Playlist).id)
            // The boolean from addMusic chooses the branch. On failure the dialog stays open, so
            // the user can pick another playlist.
            if (playList!!.addMusic(data.path, true)) {
                showSnackbar(this.view, _context.getString(R.string.addintoplaylistsuccess))
                dismiss()
            } else {
                showSnackbar(this.view, _context.getString(R.string.addintoplaylistfailed))
            }
        }
    }
    // Callers pass the fragment's root view. If that view is already gone, the !! throws.
    fun showSnackbar(view: View?, msg: String) {
        Snackbar.make(view!!, msg, Snackbar.LENGTH_LONG).show()
    }
}
