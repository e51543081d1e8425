/*
 * Describes one section of a SectionedRecyclerViewAdapter: a folder_by_name_header header showing
 * headerData, then one music_item row per listData entry. The library builds holders through the
 * factory methods and binds them with positions inside this section. Item holders read their click
 * callbacks from this object.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class ListAudioFileSection(val context: Context, adapter: SectionedRecyclerViewAdapter, val listData: ArrayList<AudioData>, val headerData: String)
    : StatelessSection(R.layout.folder_by_name_header, R.layout.music_item) {

    /**
     * Holders read this list at click time, so callbacks added after rows are built still fire.
     */
    val onItemClickListener = ArrayList<(View, AudioData) -> Unit>()
    val onHeaderClickListener = ArrayList<(View, String) -> Unit>()

    override fun getItemViewHolder(view: View): ListAudioFileItemHolderAll {
        return ListAudioFileItemHolderAll(context, view, this)
    }

    /**
     * This cast and the one in onBindHeaderViewHolder hold because the paired factory methods
     * create exactly these holder types.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListAudioFileItemHolderAll).bind(listData[position])
    }

    override fun getContentItemsTotal(): Int {
        return listData.size
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as ListAudioFileHeaderHolderAll).bind(headerData)
    }

    override fun getHeaderViewHolder(view: View): ListAudioFileHeaderHolderAll {
        return ListAudioFileHeaderHolderAll(context, view, this)
    }
}
