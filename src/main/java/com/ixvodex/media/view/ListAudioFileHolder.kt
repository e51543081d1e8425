package com.ixvodex.media.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable
import kotlinx.android.synthetic.main.music_item.view.*
import java.io.File

class ListAudioFileHolder(val context: Context, val v: View, val adapter: ListAudioFileAdapter, val type: Int, val folder: String) : RecyclerView.ViewHolder(v) {

    lateinit var value: AudioData

    val listener: (View) -> Unit = {
        adapter.onItemClickListener.forEach { onItemClick -> onItemClick.invoke(it, value) }
    }

    init {
        initListener()
    }

    fun bind(value: AudioData) {
        this.value = value

        v.fileName.text = if (value.displayName != "")
            value.displayName
        else File(value.data).name
        v.fileSize.text = FileUtility.convertFileSize(value.size)
        v.fileType.text = File(value.data).extension.toUpperCase()

        // "$$$" marks the favorites folder
        if (folder == "\$\$\$") {
            v.btnFileOption.setImageResource(R.drawable.ic_star)
        } else {
            v.btnFileOption.setImageResource(R.drawable.ic_delete)
        }

        if (value.albumArt != "null") {
            v.audioImage.setImageBitmap(getImageBitmap(context, value.albumArt!!))
        } else {
            when {
                File(value.data).extension.toUpperCase() == "MP3" -> v.audioImage.setImageViewDrawable(R.drawable.ic_mp3_orange)
                File(value.data).extension.toUpperCase() == "MP4" -> v.audioImage.setImageViewDrawable(R.drawable.ic_mp4_orange)
                File(value.data).extension.toUpperCase() == "AAC" -> v.audioImage.setImageViewDrawable(R.drawable.ic_aac_orange)
                File(value.data).extension.toUpperCase() == "FLAC" -> v.audioImage.setImageViewDrawable(R.drawable.ic_flac_orange)
                File(value.data).extension.toUpperCase() == "WAV" -> v.audioImage.setImageViewDrawable(R.drawable.ic_wav_orange)
                File(value.data).extension.toUpperCase() == "WMA" -> v.audioImage.setImageViewDrawable(R.drawable.ic_wma_orange)
                else -> v.audioImage.setImageViewDrawable(R.drawable.ic_music_file_orange)
            }
        }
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
