/*
 * Feeds a grid of pairs, each a key and a track count, into rows that are all built from one
 * layout. Every row gets the same type code. Taps are passed to all callbacks in
 * onItemClickListener.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.musicplayer.bassbooster.mp3player.music2018.R

class ListAudioFolderAdapter(val recyclerView: RecyclerView, val context: Context, val listData : List<Pair<String, Int>>, val type : Int)
    : RecyclerView.Adapter<ListAudioFolderHolder>() {

    /**
     * Holders call each callback in the order it was added, passing the tapped pair.
     */
    val onItemClickListener : ArrayList<(v: View, value: Pair<String, Int>)->Unit> = arrayListOf()

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(viewHolder: ListAudioFolderHolder, position: Int) {
        viewHolder.bind(listData[position], type)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFolderHolder {
        return ListAudioFolderHolder(context, LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.folder_item_grid ,viewGroup, false), this)
    }
}
