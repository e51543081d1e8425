/*
 * A callback for a track that has just left the favorites: it sets the outline heart in the toggle
 * task's popup view, if that view exists, and shows the removed toast.
 */
package com.ixvodex.media.view

import android.widget.ImageView
import android.widget.Toast
import com.musicplayer.bassbooster.mp3player.music2018.R

class LoveRemovedTask(private val toggleTask: LoveToggleTask) : () -> Unit {
    override fun invoke() {
        toggleTask.view?.findViewById<ImageView>(R.id.view_popup_list_library_love_iv)?.setImageResource(R.drawable.ic_favorite_border_black_48dp)
        Toast.makeText(toggleTask.listAudioView.context, toggleTask.listAudioView.context.getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show()

    }
}
