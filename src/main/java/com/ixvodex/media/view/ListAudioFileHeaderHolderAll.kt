/*
 * Shows one section header. The click listener is set once in init and reads value at click time,
 * so a recycled holder reports the name from its latest bind. Every header listener of the section
 * is called, in list order.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.musicplayer.bassbooster.mp3player.music2018.R

/**
 * The header row of a ListAudioFileSection: the group's name. A tap on it goes to the section's
 * header listeners with that name.
 */
class ListAudioFileHeaderHolderAll(val context: Context, val v: View, val section: ListAudioFileSection) : RecyclerView.ViewHolder(v) {

    var value: String = ""

    init {
        v.setOnClickListener { view -> section.onHeaderClickListener.forEach { it(view, value) } }
    }

    fun bind(value: String) {
        this.value = value
        v.findViewById<TextView>(R.id.folder_by_name_header_tvName).text = value
    }
}
