/*
 * Room access to the settings row: read it by id, or write the whole object, replacing any row
 * with the same id.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

@Dao
public interface SettingDao {

    /**
     * Returns null before the first save.
     */
    @Query("SELECT * FROM Setting WHERE id = :id")
    Setting get(long id);

    // writes the whole row, new or not
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(Setting setting);
}
