package com.ixvodex.media.fragment

import android.widget.ImageView
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.uiThread

class UpdateFavoriteIconAction(private val fragment: PlayerFragment, private val data: AudioData) : () -> Unit {

    override fun invoke() {
        // Favorites are read on the calling thread and the icon is set on the UI thread. A missing
        // view or icon view (the player was left) is skipped.
        val favorite = fragment.appDatabase.playlistDao()?.getListFavorite()
        uiThread {
            val isFavorite = favorite != null && favorite != "" && favorite.split("¥¥").contains(data.id.toString())
            val favoriteView = fragment.view?.findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite) ?: return@uiThread
            favoriteView.setImageResource(if (isFavorite) R.drawable.ic_favorite_white_48dp else R.drawable.ic_favorite_border_white_48dp)
        }
    }

}
