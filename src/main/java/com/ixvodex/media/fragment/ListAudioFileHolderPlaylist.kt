/*
 * Holds one playlist row: bind fills the texts, fonts and album image from an AudioData, and the
 * click wiring made at construction forwards row clicks to the adapter's callbacks together with
 * the bound item. The same holder is rebound as rows scroll, so value names the item it currently
 * shows.
 */
package com.ixvodex.media.fragment

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable
import com.ixvodex.media.view.AddToPlaylistDialog
import java.io.File

class ListAudioFileHolderPlaylist(val context: Context, val v: View, val adapter: ListAudioFileAdapterPlaylist) : RecyclerView.ViewHolder(v) {

    /**
     * Set by bind; a click before the first bind would throw UninitializedPropertyAccessException.
     */
    lateinit var value: AudioData

    /**
     * Reads value at click time, not when the lambda is created, so a rebound holder reports its
     * new item.
     */
    val listener = { view: View ->
        adapter.onItemClickListener.forEach {
            it(view, value)
        }
    }

    /**
     * Listeners are attached once here; later binds only change value, except for btnFileOption.
     */
    init {
        initListener()
    }

    fun bind(value: AudioData) {
        this.value = value

        // Falls back to the file name from the path when displayName is empty, e.g. data
        // "/music/song.mp3" shows "song.mp3".
        v.findViewById<TextView>(R.id.fileName).text = if (value.displayName != "") value.displayName else File(value.data).name
        v.findViewById<TextView>(R.id.fileSize).text = value.artist
        // Size text, a slash, then the upper-cased extension, e.g. "/music/song.mp3" gives the
        // size followed by "/MP3".
        v.findViewById<TextView>(R.id.fileType).text = "${FileUtility.convertFileSize(value.size)}/${File(value.data).extension.toUpperCase()}"
        v.findViewById<TextView>(R.id.fileName).typeface = MyFont.sourceSanPro
        v.findViewById<TextView>(R.id.fileSize).typeface = MyFont.sourceSanProExtraLight
        v.findViewById<TextView>(R.id.fileType).typeface = MyFont.sourceSanProExtraLight
        v.findViewById<ImageView>(R.id.btnFileOption).visibility = View.INVISIBLE

        // The literal string "null" marks a missing album image; any other value is passed with !!
        // to getImageBitmap.
        if (value.albumArt != "null") {
            v.findViewById<ImageView>(R.id.audioImage).setImageBitmap(context.getImageBitmap(value.albumArt!!))
        }
        else {
            v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.file_item)
        }

        // Replaces the forwarding listener set in initListener for this button; the cast requires
        // context to be a MainActivity.
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener(object: View.OnClickListener {
            override fun onClick(clickedView: View?) {
                AddToPlaylistDialog(context, value).show((context as MainActivity).supportFragmentManager, "")
            }

        })
    }

    /**
     * Registers the one shared listener on the row and on each child, because a click on a child
     * with its own listener does not reach the row.
     */
    fun initListener() {
        v.setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileName).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.audioImage).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileSize).setOnClickListener(listener)
        v.findViewById<ConstraintLayout>(R.id.linearLayoutMusicFile).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileType).setOnClickListener(listener)
    }
}
