/*
 * Stores equalizer presets as Room rows and keeps a process-wide cached list of them. getInstance
 * loads every preset once, seeding a default when the table is empty, and gives each one the DAO
 * so that update can write it back. addEqInstance appends a newly inserted row to that same list.
 * To persist a change, edit a cached object's bands and call update.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.ixvodex.media.utils.Utils;

import java.util.ArrayList;

/**
 * An equalizer preset: a name and the gains of its seven bands (60 Hz to 16 kHz).
 */
@Entity
public class EqSetting {

    /**
     * Created on the first getInstance call and kept for the whole process.
     */
    private static ArrayList<EqSetting> instance;

    @PrimaryKey(autoGenerate = true)
    public long id = 0;

    public String name = "";

    public double eq60 = 0.0;

    public double eq150 = 0.0;

    public double eq400 = 0.0;

    public double eq1k = 0.0;

    public double eq3k = 0.0;

    public double eq8k = 0.0;

    public double eq16k = 0.0;

    /**
     * Not a column. getInstance and addEqInstance set it, so a preset built with new has no DAO
     * until it is loaded through one of them.
     */
    @Ignore
    public EqSettingDao eqSettingDao;

    public EqSetting() {

    }

    // a new preset with every band at 0
    @Ignore
    public EqSetting(String name) {
        this.name = name;
    }

    /**
     * Loads once and caches for the process; later calls ignore their argument. With no stored
     * preset it writes "Normal" (id 1, all bands 0), the preset Setting.eqPreset starts on. The
     * first call must come off the main thread.
     */
    public synchronized static ArrayList<EqSetting> getInstance(EqSettingDao eqSettingDao) {
        if (instance == null) {
            instance = new ArrayList<>();
            EqSetting[] stored = eqSettingDao.all();
            if (stored == null || stored.length == 0) {
                EqSetting normal = new EqSetting("Normal");
                // The id is set before the insert so that autoGenerate keeps it instead of
                // choosing its own.
                normal.id = 1;
                eqSettingDao.insert(normal);
                // The inserted object itself is cached; it is not read back from the table.
                stored = new EqSetting[]{normal};
            }
            for (EqSetting e : stored) {
                e.eqSettingDao = eqSettingDao;
                instance.add(e);
            }
        }
        return instance;
    }

    /**
     * Adds the preset just inserted with this id to the cached list. Runs off the main thread.
     */
    public synchronized static void addEqInstance(EqSettingDao eqSettingDao, long id) {
        // Reads the row back by id so that the cached copy matches the table. An unknown id leaves
        // the list unchanged.
        EqSetting added = eqSettingDao.getById(id);
        if (added == null) {
            return;
        }
        added.eqSettingDao = eqSettingDao;
        getInstance(eqSettingDao).add(added);
    }

    /**
     * Saves this preset off the main thread; needs eqSettingDao, which the cached presets have.
     */
    public void update() {
        // The write is queued and this method returns at once, so the row is saved only after the
        // call has returned.
        Utils.INSTANCE.asyn(new Runnable() {
            @Override
            public void run() {
                eqSettingDao.update(EqSetting.this);
            }
        });
    }
}
