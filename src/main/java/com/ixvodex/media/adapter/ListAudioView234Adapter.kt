/*
 * Each row's holder remembers the group it last bound in value, so the click listener wired once
 * at creation always reports the group that the recycled row shows now. The type given at
 * construction decides two things: how the name is displayed, and which of DataHolder's art maps
 * is read, with the group name as the key.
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
import com.ixvodex.media.entity.ItemHome234
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.utils.MyFont
import kotlinx.android.synthetic.main.music_item.view.*
import java.io.File

/**
 * The Album (type 3), Artist (2) and Folder (1) pages: one music_item row per group with its art,
 * name and song count. listData is held by reference, so refills in place show after
 * notifyDataSetChanged. A tap anywhere on a row tells the listener which group.
 */
class ListAudioView234Adapter(val context: Context, val listData: ArrayList<ItemHome234>, val type: Int, val listener: ListAudioView234AdapterListener)
    : RecyclerView.Adapter<ListAudioView234Adapter.Holder>() {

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
        /**
         * Null until the first bind, so a tap on a row that was never bound is ignored.
         */
        var value: ItemHome234? = null

        init {
            // The same listener goes on the row and on each child view, so a tap on any part of
            // the row reports the same group.
            val open = View.OnClickListener { value?.let { listener.onClick(it) } }
            v.setOnClickListener(open)
            v.linearLayoutMusicFile.setOnClickListener(open)
            v.fileName.setOnClickListener(open)
            v.fileSize.setOnClickListener(open)
            v.fileType.setOnClickListener(open)
            v.audioImage.setOnClickListener(open)
            // Groups have no menu.
            v.btnFileOption.visibility = View.INVISIBLE
        }

        fun bind(value: ItemHome234) {
            this.value = value
            val name = value.name ?: ""
            // Folders are keyed by path, so only the last segment is shown: "/sdcard/Music/Rock" shows "Rock".
            v.fileName.text = if (type == 1) File(name).name else name
            // Counts the group's songs, or 0 when its list is null; a group of 12 songs shows "12
            // items".
            v.fileSize.text = String.format("%d items", value.list?.size ?: 0)
            // Cleared on every bind, because groups have no type to show.
            v.fileType.text = ""
            v.fileName.typeface = MyFont.sourceSanPro
            v.fileSize.typeface = MyFont.sourceSanProExtraLight

            val dataHolder = DataHolder.getInstance()
            // Looked up with the full name rather than the shortened one, so a folder's art is
            // found by its whole path; any other type gets no art.
            val albumArt = when (type) {
                1 -> dataHolder.folderArtByFolder[name]
                2 -> dataHolder.folderArtByArtist[name]
                3 -> dataHolder.folderArtByAlbum[name]
                else -> null
            }
            // "null" (or no entry) marks a group without art: the folder icon shows.
            Glide.with(context).load(if (albumArt != null && albumArt != "null") albumArt else null)
                    .apply(RequestOptions().placeholder(R.drawable.music_folder)).into(v.audioImage)
        }
    }
}
