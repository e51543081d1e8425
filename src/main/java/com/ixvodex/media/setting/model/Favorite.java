/*
 * Keeps a play history with a like flag, both as Room rows and as an in-memory list. getInstance
 * loads every row once, newest first, and derives likedTracks from it. update writes a row back
 * and rebuilds likedTracks from the cached list. The art lookups go through DataHolder's id map,
 * so they depend on the library having been loaded.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A song that has been played: the player writes a row the first time a song is current. rate
 * 1.0 marks it liked (the heart), 0 not.
 */
@Entity
public class Favorite {

    /**
     * Created once under the class lock; refreshLiked also reads it under that lock.
     */
    private static List<Favorite> instance;

    /**
     * The liked entries (rate above 0) of getInstance's list, in its order. Replaced, never
     * changed in place, so readers can iterate it from any thread.
     */
    public static List<Favorite> likedTracks = new ArrayList<>();

    // the song's id
    @PrimaryKey
    public long id;

    // times played when the row was written; the player writes 1
    public int playCount;

    /**
     * Any value above 0 counts as liked in likedTracks, not only 1.0.
     */
    public float rate;

    // when the song was first played
    public Date date;

    public String note;

    /**
     * Not stored; set only on rows loaded by getInstance.
     */
    @Ignore
    public FavoriteDao favoriteDao;

    public Favorite(long id, int playCount, float rate, Date date, String note) {
        this.id = id;
        this.playCount = playCount;
        this.rate = rate;
        this.date = date;
        this.note = note;
    }

    /**
     * Loads once and caches for the process; later calls ignore their argument. The list is safe
     * to add to while another thread reads it. The first call must come off the main thread.
     */
    public synchronized static List<Favorite> getInstance(FavoriteDao favoriteDao) {
        if (instance == null) {
            instance = new CopyOnWriteArrayList<>();
            // The newest-first order of listRecentListen is kept, so likedTracks is newest first
            // too.
            for (Favorite f : favoriteDao.listRecentListen()) {
                f.favoriteDao = favoriteDao;
                instance.add(f);
            }
            refreshLiked();
        }
        return instance;
    }

    /**
     * The caller holds the Favorite class lock: getInstance is synchronized, and update locks
     * around its call.
     */
    private static void refreshLiked() {
        List<Favorite> liked = new ArrayList<>();
        for (Favorite f : instance) {
            if (f.rate > 0) {
                liked.add(f);
            }
        }
        likedTracks = liked;
    }

    /**
     * The art of the first liked track that has one, or "null".
     */
    public static String getAlbumArt(DataHolder dataHolder) {
        // Walks likedTracks newest first, so the most recently played liked song that has art
        // wins. Liked songs that are no longer in the library are skipped.
        for (Favorite f : likedTracks) {
            AudioData audio = dataHolder.getListMusicById().get(f.id);
            if (audio != null && !"null".equals(audio.getAlbumArt())) {
                return audio.getAlbumArt();
            }
        }
        return "null";
    }

    /**
     * The song's album art, or "null" when it has none or is no longer in the library.
     */
    public String getAlbumArt() {
        AudioData audio = DataHolder.Companion.getInstance().getListMusicById().get(id);
        // Covers AudioData whose art was never set; loadData itself always sets a non-null art.
        return audio == null || audio.getAlbumArt() == null ? "null" : audio.getAlbumArt();
    }

    /**
     * Saves the row (rate changes) and brings likedTracks up to date. Runs on the calling
     * thread, which must not be the main thread.
     */
    public void update(AppDatabase appDatabase) {
        appDatabase.favoriteDao().insert(this);
        // refreshLiked reads the cached objects, so a changed rate shows in likedTracks only when
        // this object is one of them. When nothing is cached yet, the step is skipped, and
        // getInstance reads the saved row later.
        synchronized (Favorite.class) {
            if (instance != null) {
                refreshLiked();
            }
        }
    }
}
