/*
 * A RecyclerView adapter that shows one music_item row for each AudioData in listData, bound by
 * position. Every holder gets the context, this adapter, type and folder, passed on unchanged.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData

class ListAudioFileAdapter(val recyclerView: RecyclerView, val context: Context, val listData: ArrayList<AudioData>, val type : Int, val folder: String) : RecyclerView.Adapter<ListAudioFileHolder>() {

    /**
     * Starts empty. Callers can add handlers that take a row's view and its AudioData.
     */
    val onItemClickListener = ArrayList<(View, AudioData)->Unit>()

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ListAudioFileHolder, position: Int) {
        // The position is used as a direct index into listData, so the list must not change
        // without telling the adapter.
        holder.bind(listData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListAudioFileHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.music_item, parent, false)
        return ListAudioFileHolder(context, view, this, type, folder)

    }

}
