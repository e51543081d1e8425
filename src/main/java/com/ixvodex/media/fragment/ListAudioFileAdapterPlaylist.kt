/*
 * Binds a list of AudioData entries to playlist rows inflated from music_item, one holder per
 * visible row. Each holder is given this adapter so that row clicks reach every callback in
 * onItemClickListener along with the clicked AudioData.
 */
package com.ixvodex.media.fragment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData

/**
 * listData is held by reference and read directly on each count and bind.
 */
class ListAudioFileAdapterPlaylist(val recyclerView: RecyclerView, val context: Context, val listData: ArrayList<AudioData>) : RecyclerView.Adapter<ListAudioFileHolderPlaylist>() {

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ListAudioFileHolderPlaylist, position: Int) {
        holder.bind(listData[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFileHolderPlaylist {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.music_item, viewGroup, false)
        return ListAudioFileHolderPlaylist(context, view, this)
    }

    /**
     * Invoked in order by the holders for every click on a row or its child views.
     */
    val onItemClickListener = ArrayList<(View, AudioData) -> Unit>()
}
