/*
 * As in the group adapter, each holder keeps its last bound song in value, and the click listeners
 * wired once at creation read it when tapped. Both callbacks receive null if a row is tapped
 * before its first bind. bind fills a title, an artist line and a size/extension line, and sets
 * the typefaces again on every bind.
 */
package com.ixvodex.media.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.MyFont
import kotlinx.android.synthetic.main.music_item.view.*
import java.io.File

/**
 * The Library page: one music_item row per song of listData (held by reference, so refills in
 * place show after notifyDataSetChanged). A tap on the row plays, the option button asks for
 * the song's menu.
 */
class ListAudioViewLibraryAdapter(val context: Context, val listData: ArrayList<AudioData>, val listener: ListAudioViewLibraryAdapterListener)
    : RecyclerView.Adapter<ListAudioViewLibraryAdapter.Holder>() {

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(listData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.music_item, parent, false))
    }

    inner class Holder(val v: View) : RecyclerView.ViewHolder(v) {
        var value: AudioData? = null

        init {
            // value is read when the row is tapped, not when the listener is created, so a
            // recycled row reports the song it shows now.
            val play = View.OnClickListener { listener.onClick(value) }
            v.setOnClickListener(play)
            v.linearLayoutMusicFile.setOnClickListener(play)
            v.fileName.setOnClickListener(play)
            v.fileSize.setOnClickListener(play)
            v.fileType.setOnClickListener(play)
            v.audioImage.setOnClickListener(play)
            v.btnFileOption.setOnClickListener { listener.onClickMore(value) }
        }

        fun bind(value: AudioData) {
            this.value = value
            // An empty displayName falls back to the file name, so "/sdcard/Music/track.mp3" shows
            // "track.mp3".
            v.fileName.text = if (value.displayName != "") value.displayName else File(value.data).name
            // In this layout, the fileSize view holds the artist line.
            v.fileSize.text = value.artist
            // Joins size and extension: a 1536-byte "/x/a.flac" shows "1.5 KB/FLAC", and a file
            // with no extension ends in "/".
            v.fileType.text = FileUtility.convertFileSize(value.size) + "/" + File(value.data).extension.toUpperCase()
            v.fileName.typeface = MyFont.sourceSanPro
            v.fileSize.typeface = MyFont.sourceSanProExtraLight
            v.fileType.typeface = MyFont.sourceSanProExtraLight
            // "null" marks a song without art: the placeholder shows.
            Glide.with(context).load(if (value.albumArt != "null") value.albumArt else null)
                    .apply(RequestOptions().placeholder(R.drawable.ext_ic_song)).into(v.audioImage)
        }
    }
}
