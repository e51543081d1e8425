/*
 * Binds one key-and-count pair to a grid row. It picks the cover from DataHolder's map for the
 * type, shows the key or only its last path segment, and formats the count. One click handler is
 * set on the row and its child views, so a tap anywhere calls every adapter callback with the pair
 * bound last.
 */
package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable

import java.io.File

class ListAudioFolderHolder(val context: Context, val v: View, val adapter: ListAudioFolderAdapter) : RecyclerView.ViewHolder(v) {
    lateinit var value: Pair<String, Int>
    /**
     * Reads value at tap time, so bind must have run first; before that the lateinit property
     * throws.
     */
    val listener = { view: View ->
        adapter.onItemClickListener.forEach{
            it(view, value)
        }
    }

    init {
        initListener()
    }

    fun initListener() {
        v.setOnClickListener(listener)
        v.findViewById<TextView>(R.id.numOfItem).setOnClickListener(listener)
        v.findViewById<LinearLayout>(R.id.linearLayoutFolder).setOnClickListener(listener)
        v.findViewById<GradientTextView3>(R.id.folderName).setOnClickListener(listener)
        v.findViewById<SquareImageView>(R.id.folderImage).setOnClickListener(listener)
    }

    fun bind(value: Pair<String, Int>, type: Int) {
        this.value = value
        // type: 1 = folder, 2 = artist, 3 = album
        val albumArt: String = when(type){
            // The key must have an entry in the map for its type, because !! throws otherwise; any
            // other type code falls through to the default image.
            1 -> { DataHolder.getInstance().folderArtByFolder[value.first]!! }
            2 -> { DataHolder.getInstance().folderArtByArtist[value.first]!! }
            3 -> { DataHolder.getInstance().folderArtByAlbum[value.first]!! }
            else -> "null"
        }
        // The text "null" stands for no art and selects the folder drawable.
        if(albumArt != "null"){
            v.findViewById<SquareImageView>(R.id.folderImage).setImageBitmap(getImageBitmap(context, albumArt))
        }else{
            v.findViewById<SquareImageView>(R.id.folderImage).setImageViewDrawable(R.drawable.music_folder)
        }

        if(type == 1){
            // Folder keys are paths, so only the last segment is shown: /sdcard/Music/Rock becomes
            // Rock.
            v.findViewById<GradientTextView3>(R.id.folderName).text = File(value.first).name
        } else {
            v.findViewById<GradientTextView3>(R.id.folderName).text = value.first
        }

        // A count of 5 gives "5 items".
        v.findViewById<TextView>(R.id.numOfItem).text = String.format("%d items", value.second)
        v.findViewById<GradientTextView3>(R.id.folderName).typeface = MyFont.sourceSanPro
        v.findViewById<TextView>(R.id.numOfItem).typeface = MyFont.seravekExtraLight
    }


}
