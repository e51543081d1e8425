/*
 * Room queries for equalizer presets: all rows in id order, one row by id, and insert and update
 * of single rows. insert returns the new row's id, which addEqInstance takes to load that row into
 * the cache.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

@Dao
public interface EqSettingDao {

    @Query("SELECT * FROM EqSetting ORDER BY id")
    EqSetting[] all();

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM EqSetting WHERE id = :id")
    EqSetting getById(long id);

    @Insert
    long insert(EqSetting eqSetting);

    @Update
    void update(EqSetting eqSetting);
}
