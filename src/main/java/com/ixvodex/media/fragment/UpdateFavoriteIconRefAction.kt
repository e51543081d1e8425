/*
 * Reads the favorites string from the playlist DAO on the calling thread. Then, on the UI thread,
 * it fills or empties the heart icon depending on whether the referenced track's id is among the
 * "¥¥"-separated ids.
 */
package com.ixvodex.media.fragment

import android.widget.ImageView
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.uiThread
import kotlin.jvm.internal.Ref

class UpdateFavoriteIconRefAction(
    private val fragment: PlayerFragment,
    private val data: Ref.ObjectRef<AudioData?>
) : () -> Unit {

    override fun invoke() {
        val favorite = fragment.appDatabase.playlistDao()?.getListFavorite()
        uiThread {
            val isFavorite =
                favorite != null && favorite != "" && favorite.split("¥¥").contains(data.element!!.id.toString())
            val favoriteView = fragment.view?.findViewById<ImageView>(R.id.fragment_player_actionbar_ivFavorite) ?: return@uiThread
            favoriteView.setImageResource(if (isFavorite) R.drawable.ic_favorite_white_48dp else R.drawable.ic_favorite_border_white_48dp)
        }
    }

}
