/*
 * Adds or removes the current track in the playlist with id 1, based on the string from
 * getListFavorite, then swaps the action bar heart icon to match. The database work runs inside
 * asyn, and the icon change is posted back with uiThread.
 */
package com.ixvodex.media.fragment

import android.view.View
import android.widget.ImageView
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.utils.uiThread

class FavoriteClickListener(private val fragment: PlayerFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // With no current track the click is ignored, so the later non-null assertions on dataTmp
        // only run when it is set.
        if (fragment.dataTmp == null) {
            return
        }

        asyn {
            val favorite = fragment.appDatabase.playlistDao()?.getListFavorite()

            // A null or empty favorites list, or one without this id among its "¥¥"-joined ids,
            // means add. Otherwise the track is removed.
            if (favorite == null || favorite == "" || !favorite.split("¥¥").contains(fragment.dataTmp!!.id.toString())) {
                val playlist =
                    Playlist.getInstance(fragment.appDatabase.playlistDao())
                        .find { it.id == 1L }
                // If no playlist has id 1, the safe call skips the append, but the icon is still
                // set to filled.
                playlist?.append(fragment.dataTmp!!.id)
                uiThread {
                    val favoriteView = fragment.view?.findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
                    favoriteView?.setImageResource(R.drawable.ic_favorite_white_48dp)
                }
            } else {
                val playlist =
                    Playlist.getInstance(fragment.appDatabase.playlistDao())
                        .find { it.id == 1L }

                playlist?.remove(fragment.dataTmp!!.id)
                uiThread {
                    val favoriteView = fragment.view?.findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite)
                    favoriteView?.setImageResource(R.drawable.ic_favorite_border_white_48dp)
                }
            }
        }
    }

}
