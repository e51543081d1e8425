/*
 * Declares the Room database that holds settings, equalizer presets, favorites and playlists, with
 * Date columns stored through DateConverter. Room generates the implementation, and each abstract
 * method hands out the DAO that the matching model class uses to load and save itself.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

/**
 * The app's one database, built by Room.databaseBuilder(context, AppDatabase.class, "database").
 */
@Database(entities = {Setting.class, EqSetting.class, Favorite.class, Playlist.class}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    public abstract SettingDao settingDao();

    public abstract EqSettingDao eqSettingDao();

    public abstract FavoriteDao favoriteDao();

    public abstract PlaylistDao playlistDao();
}
