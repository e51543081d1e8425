/*
 * Persists user preferences as a single Room row and keeps one live object for them. getInstance
 * reads or creates the row, then gives the DAO to that object. From then on, every setter changes
 * its field and queues a background write of the whole object. The playlist DAO travels on the
 * same object for code that has no database at hand.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.ixvodex.media.utils.Utils;

/**
 * The app's settings: one row, loaded once by getInstance. Each setter saves the whole row off the
 * main thread. Fields are private so that Kotlin's property assignments go through the setters.
 */
@Entity
public class Setting {

    /**
     * Every new Setting starts with this id, so saves keep overwriting that one row.
     */
    private static final long ROW_ID = 1;

    /**
     * Set once by getInstance under the class lock.
     */
    private static Setting instance;

    @PrimaryKey
    private long id = ROW_ID;

    // id of the last played song, -1 for none
    private long currentSong = -1;

    // list the last song was played from: 0 playlist, 1 folder, 2 artist, 3 album, 4 all songs, -1 none
    private long currentFolderType = -1;

    // the list's key: playlist id ("$$$" for liked tracks), folder path, artist or album name
    private String currentFolderName = "";

    // id of the chosen EqSetting
    private long eqPreset = 1;

    private boolean eqEnable = false;

    private boolean alwaysScreenOn = false;

    // bass/treble booster: 1 on, 0 off
    private int reserveField1 = 0;

    private int bassGain = 0;

    private int trebleGain = 0;

    private int shuffleMode = 0;

    private int repeatMode = 0;

    private boolean enableFlash = false;

    private boolean pausePauseWhenHeadsetPlugOut = true;

    /**
     * Playlists are reached through this from places that hold no database. A DAO can't hand out
     * another DAO, so DataHolder.loadData, which has the AppDatabase, sets it when it loads the
     * playlists.
     */
    @Ignore
    public PlaylistDao playlistDao;

    // null while Room fills a new object, so its setter calls save nothing
    @Ignore
    private SettingDao settingDao;

    /**
     * Loads the row once (writing the defaults when there is none) and caches it for the process.
     * Later calls return the same object and ignore their argument. The first call must come off
     * the main thread.
     */
    public static synchronized Setting getInstance(SettingDao settingDao) {
        // Only the first call reads the database and blocks its thread; later calls are answered
        // from memory.
        if (instance == null) {
            Setting setting = settingDao.get(ROW_ID);
            // With no row yet, a new object carries the field defaults (no song, no list, preset
            // 1, pause on unplug) and is written at once.
            if (setting == null) {
                setting = new Setting();
                settingDao.save(setting);
            }
            // Only this cached object gets the DAO, so any other Setting that Room returns writes
            // nothing from its setters.
            setting.settingDao = settingDao;
            instance = setting;
        }
        return instance;
    }

    /**
     * The row written is this object's state when the save runs; saves are serialised so the last
     * one writes the latest state.
     */
    private void save() {
        // Each setter queues its own write, so three setters in a row queue three writes of the
        // whole row.
        final SettingDao dao = settingDao;
        if (dao == null) {
            return;
        }
        // Example: if setCurrentSong(5) and then setCurrentFolderType(2) both run before either
        // write, both writes store song 5 and type 2.
        Utils.INSTANCE.asyn(new Runnable() {
            @Override
            public void run() {
                synchronized (Setting.this) {
                    dao.save(Setting.this);
                }
            }
        });
    }

    public long getId() {
        return id;
    }

    /**
     * Does not save: Room calls it while building an object, and a changed key would make later
     * saves write a row under that id.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getCurrentSong() {
        return currentSong;
    }

    /**
     * Like every setter below, this one changes the field at once and saves after returning.
     * Readers therefore see the new value before the database holds it.
     */
    public void setCurrentSong(long currentSong) {
        this.currentSong = currentSong;
        save();
    }

    public long getCurrentFolderType() {
        return currentFolderType;
    }

    /**
     * Takes one of the codes listed on the field. Set it together with currentFolderName; each
     * setter queues its own save.
     */
    public void setCurrentFolderType(long currentFolderType) {
        this.currentFolderType = currentFolderType;
        save();
    }

    public String getCurrentFolderName() {
        return currentFolderName;
    }

    /**
     * What the name means depends on currentFolderType, so the two should describe the same list.
     */
    public void setCurrentFolderName(String currentFolderName) {
        this.currentFolderName = currentFolderName;
        save();
    }

    public long getEqPreset() {
        return eqPreset;
    }

    /**
     * Should hold an EqSetting id. The default of 1 is the preset that EqSetting.getInstance
     * seeds.
     */
    public void setEqPreset(long eqPreset) {
        this.eqPreset = eqPreset;
        save();
    }

    public boolean getEqEnable() {
        return eqEnable;
    }

    public void setEqEnable(boolean eqEnable) {
        this.eqEnable = eqEnable;
        save();
    }

    public boolean getAlwaysScreenOn() {
        return alwaysScreenOn;
    }

    public void setAlwaysScreenOn(boolean alwaysScreenOn) {
        this.alwaysScreenOn = alwaysScreenOn;
        save();
    }

    public int getReserveField1() {
        return reserveField1;
    }

    /**
     * bassGain and trebleGain keep their values when this is set to 0.
     */
    public void setReserveField1(int reserveField1) {
        this.reserveField1 = reserveField1;
        save();
    }

    public int getBassGain() {
        return bassGain;
    }

    public void setBassGain(int bassGain) {
        this.bassGain = bassGain;
        save();
    }

    public int getTrebleGain() {
        return trebleGain;
    }

    public void setTrebleGain(int trebleGain) {
        this.trebleGain = trebleGain;
        save();
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        save();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        save();
    }

    public boolean getEnableFlash() {
        return enableFlash;
    }

    public void setEnableFlash(boolean enableFlash) {
        this.enableFlash = enableFlash;
        save();
    }

    public boolean getPausePauseWhenHeadsetPlugOut() {
        return pausePauseWhenHeadsetPlugOut;
    }

    public void setPausePauseWhenHeadsetPlugOut(boolean pausePauseWhenHeadsetPlugOut) {
        this.pausePauseWhenHeadsetPlugOut = pausePauseWhenHeadsetPlugOut;
        save();
    }
}
