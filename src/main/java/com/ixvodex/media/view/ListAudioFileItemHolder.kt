/*
 * Shows one AudioData in a music_item row and forwards a click on the row or any child view to
 * each callback in the section's onItemClickListener list, in order, with the clicked view and
 * bound item.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.ixvodex.media.media.AudioData
import kotlinx.android.synthetic.main.music_item.view.*

class ListAudioFileItemHolder(
        val context: Context,
        val v: View,
        val section: ListAudioFileSection) : RecyclerView.ViewHolder(v) {

    lateinit var value: AudioData

    // Must stay above init, because property initializers run in order and initListener would
    // otherwise register it before it is assigned.
    val listener: (View) -> Unit = {
        section.onItemClickListener.forEach { onItemClick -> onItemClick.invoke(it, value) }
    }

    init {
        initListener()
    }

    fun bind(value: AudioData) {
        this.value = value

        v.fileName.text = value.displayName.toString()
        // Shows the raw size number, not a formatted one.
        v.fileSize.text = value.size.toString()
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
