/*
 * Room access to playlists, plus one lookup that goes through the in-memory playlist cache instead
 * of the table. The generated methods read, insert and update rows. getEntityById hands back the
 * cached object itself, so edits made through it are what other holders of the cache see.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public abstract class PlaylistDao {

    @Query("SELECT * FROM Playlist ORDER BY id")
    public abstract Playlist[] all();

    @Insert
    public abstract long insert(Playlist playlist);

    @Update
    public abstract void update(Playlist playlist);

    // the song ids of the "Favorite" playlist, which always has id 1 (see Playlist.getInstance)
    @Query("SELECT list FROM Playlist WHERE id = 1")
    public abstract String getListFavorite();

    /**
     * The loaded playlist with that id (see Playlist.getInstance), so that the UI thread may ask
     * and a change reaches the screens that show it; null when there is none.
     */
    public Playlist getEntityById(long id) {
        // A linear scan of the cached list; the first playlist with a matching id is returned.
        for (Playlist playlist : Playlist.getInstance(this)) {
            if (playlist.id == id) {
                return playlist;
            }
        }
        return null;
    }
}
