/*
 * Lists playlists in a grid and appends one extra cell after them, bound to null, which the holder
 * draws as an add button. Click and long-click callbacks are stored here and invoked by the
 * holders, so they also receive null when the add cell is pressed.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.model.Playlist

class ListPlaylistAdapter(val context: Context, val listData : ArrayList<Playlist>) : RecyclerView.Adapter<ListPlaylistHolder>() {
    val onItemClickListener: ArrayList<(v: View, value: Playlist?) -> Unit> = arrayListOf()
    val onItemLongClickListener: ArrayList<(v: View, value: Playlist?) -> Unit> = arrayListOf()

    // One extra item at the end for the "add playlist" button
    override fun getItemCount(): Int {
        return listData.size + 1
    }

    override fun onBindViewHolder(viewHolder: ListPlaylistHolder, position: Int) {
        // With 3 playlists, positions 0 to 2 bind them and position 3 binds null.
        viewHolder.bind(if (position < listData.size) listData[position] else null)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListPlaylistHolder {
        return ListPlaylistHolder(context, LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.folder_item_grid, viewGroup, false), this)
    }
}
