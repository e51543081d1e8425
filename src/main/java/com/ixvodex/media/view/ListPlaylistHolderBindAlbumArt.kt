/*
 * Redraws a playlist cell's cover from the playlist's art as it stands when the callable runs; the
 * holder's observer posts it to the view's queue.
 */
package com.ixvodex.media.view

import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable

class ListPlaylistHolderBindAlbumArt(private val holder: ListPlaylistHolder, private val value: Playlist) : () -> Unit {
    override fun invoke() {
        // Any exception is caught, and the image keeps whatever it showed before.
        try {
            val albumArt = value.getAlbumArt()
            if(albumArt != "null"){
                holder.v.findViewById<SquareImageView>(R.id.folderImage).setImageBitmap(getImageBitmap(holder.context, albumArt))
            }else{
                holder.v.findViewById<SquareImageView>(R.id.folderImage).setImageViewDrawable(R.drawable.music_folder)
            }
        } catch (e: Exception) {
        }
    }
}
