/*
 * Room access to the play history: all rows newest first, liked rows newest first, and an insert
 * that replaces any row with the same id.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

/**
 * One row per song that has been played; rate 1.0 marks it liked.
 */
@Dao
public interface FavoriteDao {

    // most recently first played first
    @Query("SELECT * FROM Favorite ORDER BY date DESC")
    Favorite[] listRecentListen();

    /**
     * Uses the same order as listRecentListen, limited to rows with rate above 0, the same rule
     * likedTracks uses.
     */
    @Query("SELECT * FROM Favorite WHERE rate > 0 ORDER BY date DESC")
    Favorite[] listLiked();

    // also writes an existing row, so it serves as update
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Favorite favorite);
}
