/*
 * Create this fragment only through newInstance, because onCreate reads type and name from the
 * arguments and fails if they are missing. onCreateView takes the song list from the DataHolder
 * map that matches type and wraps it in one ListAudioFileSection of a
 * SectionedRecyclerViewAdapter. Each tap is forwarded to every listener registered through
 * addOnClickFile. Listeners get the raw key (the full path for a folder) rather than the shortened
 * header, so they can look the group up again.
 */
package com.ixvodex.media.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.view.FolderView
import com.ixvodex.media.view.ListAudioFileSection
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.io.File

/**
 * The songs of one group (type 1 folder, 2 artist, 3 album; name = the group's key) as one
 * section under the group's name. A tap tells every listener the song with (type, name), which
 * plays that group from the song. Back pops it, returning to the home screen.
 */
class ListMusicFragment : BaseFragment() {

    /**
     * Listeners are told in the order they were added.
     */
    private val onClickFileList = ArrayList<FolderView.OnClickFile>()
    private var type = 0
    private var name = ""

    fun addOnClickFile(listener: FolderView.OnClickFile) {
        onClickFileList.add(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = arguments!!.getInt(ARG_TYPE)
        name = arguments!!.getString(ARG_NAME)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list_music, container, false)
        val dataHolder = DataHolder.getInstance()
        // An unknown type, or a key missing from its map, gives an empty list, so the page shows
        // an empty section instead of failing.
        val songs: ArrayList<AudioData> = when (type) {
            1 -> dataHolder.listMusicByFolder[name]
            2 -> dataHolder.listMusicByArtist[name]
            3 -> dataHolder.listMusicByAlbum[name]
            else -> null
        } ?: arrayListOf()
        // Folders are keyed by path; the header shows the folder's own name, as the Folder page does.
        val header = if (type == 1) File(name).name else name

        val adapter = SectionedRecyclerViewAdapter()
        val section = ListAudioFileSection(requireContext(), adapter, songs, header)
        // The listener list is read at the moment of the tap, so listeners added after the view
        // was built still hear later taps.
        section.onItemClickListener.add { _: View, data: AudioData ->
            onClickFileList.forEach { it.onClick(data, type, name) }
        }
        adapter.addSection(section)

        val list = view.findViewById<RecyclerView>(R.id.fragment_list_music_rcView)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        return view
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_NAME = "name"

        fun newInstance(type: Int, name: String): ListMusicFragment {
            val fragment = ListMusicFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putString(ARG_NAME, name)
            fragment.arguments = args
            return fragment
        }
    }
}
