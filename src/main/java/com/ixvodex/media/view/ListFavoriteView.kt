package com.ixvodex.media.view

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import com.alnolor.base.c.BaseUtil
import com.musicplayer.bassbooster.mp3player.music2018.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.utils.uiThread
import java.util.Date

/**
 * The Playlist page. currentState 0 shows the grid: the Favorite entry (id -1, the liked tracks),
 * the saved playlists and the trailing add item; 1 shows the songs of the opened entry, whose
 * folder name is "$$$" for the liked tracks and the playlist id otherwise. Songs play with type 0.
 */
class ListFavoriteView : FolderView {

    /** The grid's entries: the Favorite entry and the saved playlists whose names match the search. */
    private val listGrid = arrayListOf<Playlist>()
    /** The opened entry's songs; ids no longer in the library are left out. */
    private val listSongs = arrayListOf<AudioData>()
    private val favoriteEntry = Playlist(-1L, "Favorite", "", Date(), Date())
    private var openedPlaylist: Playlist? = null
    private var searchText = ""
    private var loaded = false
    private lateinit var gridAdapter: ListPlaylistAdapter
    private lateinit var rcGrid: RecyclerView
    private lateinit var rcList: RecyclerView

    constructor(context: Context) : super(context) {
        init(context)
    }

    private fun init(context: Context) {
        view = LayoutInflater.from(context).inflate(R.layout.favorite_view, this, true)
        rcGrid = view.findViewById(R.id.favorite_view_rcGrid)
        rcList = view.findViewById(R.id.favorite_view_rcList)
        type = 0
        currentState = 0

        gridAdapter = ListPlaylistAdapter(context, listGrid)
        // The add item binds null.
        gridAdapter.onItemClickListener.add { _, value ->
            if (value == null) {
                showAddDialog()
            } else {
                openPlaylist(value)
            }
        }
        rcGrid.layoutManager = GridLayoutManager(context, 3)
        rcGrid.adapter = gridAdapter
        rcList.layoutManager = LinearLayoutManager(context)
        notifyData()
    }

    /**
     * Rebuilds the grid (and the open song list) from Favorite and the saved playlists. The first
     * call loads the playlists off the UI thread.
     */
    fun notifyData() {
        if (loaded) {
            showData()
            return
        }
        val playlistDao = (context as MainActivity).appDatabase.playlistDao()
        asyn {
            Playlist.getInstance(playlistDao)
            uiThread {
                loaded = true
                showData()
            }
        }
    }

    /** Drops the search and shows every entry again. */
    fun resetData() {
        searchText = ""
        notifyData()
    }

    /**
     * Shows the grid with the entries whose normalised name contains text (the action bar passes
     * the query normalised the same way).
     */
    fun search(text: String) {
        searchText = text
        showGrid()
        notifyData()
    }

    override fun onClickBack(): Int {
        if (currentState == 1) {
            showGrid()
            return 1
        }
        return 0
    }

    private fun matches(name: String?): Boolean {
        return searchText == "" || BaseUtil.collapseSpaces(BaseUtil.stripAccents((name ?: "").toLowerCase())).contains(searchText)
    }

    private fun showData() {
        listGrid.clear()
        if (matches(favoriteEntry.name)) {
            listGrid.add(favoriteEntry)
        }
        Playlist.getInstance(null).forEach {
            if (matches(it.name)) {
                // Fills the playlist's songs, which its art comes from.
                it.refresh()
                listGrid.add(it)
            }
        }
        gridAdapter.notifyDataSetChanged()
        if (currentState == 1) {
            fillSongs()
            rcList.adapter?.notifyDataSetChanged()
        }
    }

    private fun showGrid() {
        currentState = 0
        currentFolder = null
        openedPlaylist = null
        rcList.visibility = GONE
        rcGrid.visibility = VISIBLE
    }

    private fun openPlaylist(playlist: Playlist) {
        openedPlaylist = playlist
        val folder = if (playlist.id == -1L) "\$\$\$" else playlist.id.toString()
        currentFolder = folder
        currentState = 1
        fillSongs()

        val adapter = ListAudioFileAdapter(rcList, context, listSongs, type, folder)
        adapter.onItemClickListener.add { v, data ->
            if (v.id == R.id.btnFileOption) {
                removeSong(data)
            } else {
                onClickFileList.forEach {
                    it.onClick(data, type, folder)
                }
            }
        }
        rcList.adapter = adapter
        rcGrid.visibility = GONE
        rcList.visibility = VISIBLE
    }

    private fun fillSongs() {
        val playlist = openedPlaylist ?: return
        listSongs.clear()
        if (playlist.id == -1L) {
            val listMusicById = DataHolder.getInstance().listMusicById
            Favorite.likedTracks.forEach { favorite ->
                listMusicById[favorite.id]?.let { listSongs.add(it) }
            }
        } else {
            playlist.refresh()
            playlist.listAudioData().forEach {
                if (it != null) listSongs.add(it)
            }
        }
    }

    /**
     * The option button of a playlist's song (ic_delete) removes its first occurrence from the
     * playlist. In the liked tracks the button is the star mark and does nothing.
     */
    private fun removeSong(data: AudioData) {
        val playlist = openedPlaylist ?: return
        if (playlist.id == -1L) {
            return
        }
        val index = playlist.listId()?.indexOf(data.id) ?: return
        if (index < 0) {
            return
        }
        playlist.remove(index)
        fillSongs()
        rcList.adapter?.notifyDataSetChanged()
        gridAdapter.notifyDataSetChanged()
    }

    private fun showAddDialog() {
        val etName = EditText(context)
        etName.setHint(R.string.favorite_view_add_hint)
        AlertDialog.Builder(context)
                .setTitle(R.string.favorite_view_add_title)
                .setView(etName)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    addPlaylist(etName.text.toString())
                }
                .setNegativeButton(android.R.string.cancel, NoDialogListener)
                .show()
    }

    /**
     * An empty name shows play_list_add_et_null and adds nothing. Otherwise the playlist is
     * inserted off the UI thread, then added to the saved playlists and shown.
     */
    private fun addPlaylist(name: String) {
        if (name == "") {
            Toast.makeText(context, context.getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show()
            return
        }
        val playlistDao = (context as MainActivity).appDatabase.playlistDao()
        val playlist = Playlist(name, "", Date(), Date(), playlistDao)
        asyn {
            playlist.id = playlistDao.insert(playlist)
            uiThread {
                Playlist.getInstance(null).add(playlist)
                notifyData()
            }
        }
    }
}
