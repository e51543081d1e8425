/*
 * Holds the scanned music library for the whole process through one shared instance. loadData
 * first builds a table from album id to art path. It then reads every music row into AudioData
 * objects and refills the lookup maps by id, name, folder, artist and album. From those groups it
 * derives one art per folder, artist and album, and it keeps a list sorted without regard to case.
 * Last, it gives Setting the playlist DAO and loads the playlist and favorite caches, so it should
 * run before those are read elsewhere.
 */
package com.ixvodex.media.setting

import android.content.Context
import android.provider.MediaStore
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.setting.model.Setting
import java.io.File

/**
 * The device's music library, read from MediaStore by loadData and grouped the ways the home
 * pages show it. The maps are cleared and refilled in place, so views holding them see a reload.
 */
class DataHolder {

    /**
     * Maps a song id to its AudioData. Favorite looks up art through this map, so a favorite whose
     * song has left the library finds nothing here.
     */
    val listMusicById = HashMap<Long, AudioData>()

    // key: display name
    val listMusicByName = HashMap<String, ArrayList<AudioData>>()

    // key: path of the folder holding the file
    val listMusicByFolder = HashMap<String, ArrayList<AudioData>>()

    /**
     * Keyed by artist. Songs with no artist all fall under MediaStore.UNKNOWN_STRING and share one
     * group.
     */
    val listMusicByArtist = HashMap<String, ArrayList<AudioData>>()

    /**
     * Keyed by album name, so different albums with the same name share one list. Songs with no
     * album go under MediaStore.UNKNOWN_STRING.
     */
    val listMusicByAlbum = HashMap<String, ArrayList<AudioData>>()

    // every song, by display name ignoring case
    var listMusicAllSorted: ArrayList<AudioData>? = null

    // per group: the art of its first song that has one, else "null"
    val folderArtByFolder = HashMap<String, String>()

    /**
     * Uses the same keys as listMusicByArtist.
     */
    val folderArtByArtist = HashMap<String, String>()

    /**
     * Uses the same keys as listMusicByAlbum.
     */
    val folderArtByAlbum = HashMap<String, String>()

    /**
     * Reads the songs (IS_MUSIC) and the album arts from MediaStore, then loads the playlists
     * (refreshed against the new songs), the favorites and the settings, which the screens read
     * once this returns. Runs off the main thread.
     */
    fun loadData(context: Context, appDatabase: AppDatabase) {
        // Art paths are read first so that each song row can take its album's art as it is read.
        val albumArts = loadAlbumArts(context)
        val songs = ArrayList<AudioData>()
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION
        )
        // Only rows with IS_MUSIC set are read. A null cursor skips the loop and leaves songs
        // empty, so the maps below end up cleared.
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
            MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Columns are read by their position in projection, so any change to projection's
                // order must be matched here.
                val audio = AudioData()
                audio.id = cursor.getLong(0)
                audio.data = cursor.getString(6)
                audio.path = audio.data
                // The name falls back from title to display name to the file's own name. For
                // example, a null title and a display name of "a.mp3" give "a.mp3".
                audio.displayName = cursor.getString(1) ?: cursor.getString(2) ?: File(audio.data ?: "").name
                audio.artist = cursor.getString(3) ?: MediaStore.UNKNOWN_STRING
                audio.album = cursor.getString(4) ?: MediaStore.UNKNOWN_STRING
                // Albums that have no art, or are missing from albumArts, get the string "null".
                // This is the marker that groupArts and Favorite compare against.
                audio.albumArt = albumArts[cursor.getLong(5)] ?: "null"
                audio.size = cursor.getLong(7)
                audio.duration = cursor.getLong(8)
                songs.add(audio)
            }
        }

        // Clearing waits until the whole query has been read, so the maps keep the old library
        // until the new one is ready.
        listMusicById.clear()
        listMusicByName.clear()
        listMusicByFolder.clear()
        listMusicByArtist.clear()
        listMusicByAlbum.clear()
        folderArtByFolder.clear()
        folderArtByArtist.clear()
        folderArtByAlbum.clear()
        for (audio in songs) {
            listMusicById[audio.id] = audio
            // displayName, artist and album were all given non-null values above, and the !!
            // operators rely on that.
            listMusicByName.getOrPut(audio.displayName!!) { ArrayList() }.add(audio)
            // The group key is the parent directory. A path with no parent goes under the empty
            // key.
            listMusicByFolder.getOrPut(File(audio.data ?: "").parent ?: "") { ArrayList() }.add(audio)
            listMusicByArtist.getOrPut(audio.artist!!) { ArrayList() }.add(audio)
            listMusicByAlbum.getOrPut(audio.album!!) { ArrayList() }.add(audio)
        }
        // Arts are derived only after every song is grouped, so each group's first song that has
        // art is known.
        groupArts(listMusicByFolder, folderArtByFolder)
        groupArts(listMusicByArtist, folderArtByArtist)
        groupArts(listMusicByAlbum, folderArtByAlbum)
        // Sorting works on a copy, so songs keeps query order. Case is ignored, so "abc" and "Abd"
        // both sort before "B".
        listMusicAllSorted = ArrayList(songs.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName!! }))

        // Setting.getInstance is called with the settings DAO here, so on first use it loads the
        // row on this background thread.
        Setting.getInstance(appDatabase.settingDao()).playlistDao = appDatabase.playlistDao()
        // On its first call Playlist.getInstance loads the playlist cache; each playlist is then
        // refreshed in turn on this thread.
        Playlist.getInstance(appDatabase.playlistDao()).forEach { it.refresh() }
        // Called only to load and cache the favorites here, off the main thread, so that later
        // callers get the cached list.
        Favorite.getInstance(appDatabase.favoriteDao())
    }

    // album id -> path of its art file, for albums that have one
    private fun loadAlbumArts(context: Context): HashMap<Long, String> {
        // Rows without an art path are skipped, so to loadData a missing album and an album
        // without art look the same.
        val arts = HashMap<Long, String>()
        context.contentResolver.query(
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART), null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val art = cursor.getString(1)
                if (art != null) {
                    arts[cursor.getLong(0)] = art
                }
            }
        }
        return arts
    }

    /**
     * For each group, picks the first song in list order (query order) whose art is not "null".
     * For example, arts "null", "a.jpg", "b.jpg" give "a.jpg". Keys absent from groups are left
     * alone, which is why loadData clears arts first.
     */
    private fun groupArts(groups: HashMap<String, ArrayList<AudioData>>, arts: HashMap<String, String>) {
        groups.forEach { (key, list) ->
            arts[key] = list.firstOrNull { it.albumArt != "null" }?.albumArt ?: "null"
        }
    }

    /**
     * There is one DataHolder per process; instance and getInstance give Java and Kotlin callers
     * the same object.
     */
    companion object {
        @JvmField
        val instance = DataHolder()

        fun getInstance(): DataHolder = instance
    }
}
