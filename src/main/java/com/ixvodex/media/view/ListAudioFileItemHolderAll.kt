/*
 * Binds one AudioData to a music_item row in a sectioned list: title, artist, size with extension,
 * fonts, and album art loaded through Glide with a placeholder. Clicks on the row and its children
 * go to each callback in the section's onItemClickListener list. The options button is the
 * exception, because bind replaces its handler with one that opens the add-to-playlist dialog.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.MyFont
import kotlinx.android.synthetic.main.music_item.view.*
import java.io.File

class ListAudioFileItemHolderAll(val context: Context, val v: View, val section: ListAudioFileSection) : RecyclerView.ViewHolder(v) {

    lateinit var value: AudioData

    val listener: (View) -> Unit = {
        section.onItemClickListener.forEach { onItemClick -> onItemClick.invoke(it, value) }
    }

    init {
        initListener()
    }

    fun bind(value: AudioData) {
        this.value = value

        // Falls back to the file name taken from the path when the display name is empty, e.g.
        // data "/music/a.mp3" gives "a.mp3".
        v.fileName.text = if (value.displayName != "")
            value.displayName
        else File(value.data).name
        v.fileSize.text = value.artist
        // The extension is upper-cased after the slash, so "a.flac" ends in "/FLAC".
        v.fileType.text = FileUtility.convertFileSize(value.size) + "/" + File(value.data).extension.toUpperCase()

        v.fileName.typeface = MyFont.sourceSanPro
        v.fileSize.typeface = MyFont.sourceSanProExtraLight
        v.fileType.typeface = MyFont.sourceSanProExtraLight

        Glide.with(context).load(value.albumArt).apply(RequestOptions().placeholder(R.drawable.ext_ic_song)).into(v.audioImage)

        // Replaces the listener initListener set for this button, and context must be a
        // MainActivity or the cast throws.
        v.btnFileOption.setOnClickListener {
            AddToPlaylistDialog(context, value).show((context as MainActivity).supportFragmentManager, "")
        }
    }

    fun initListener() {
        v.setOnClickListener(listener)
        v.fileName.setOnClickListener(listener)
        v.audioImage.setOnClickListener(listener)
        v.fileSize.setOnClickListener(listener)
        v.linearLayoutMusicFile.setOnClickListener(listener)
        v.btnFileOption.setOnClickListener(listener)
        v.fileType.setOnClickListener(listener)
    }
}
