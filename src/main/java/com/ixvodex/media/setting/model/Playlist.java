/*
 * Room entity for a named playlist that stores its songs as one string of ids joined by "¥¥" and
 * keeps datas, a cached list of AudioData resolved from DataHolder's library map. getInstance
 * loads every stored playlist once into a shared static list, creating a Favorite playlist when
 * none exist. Several mutators rewrite list, rebuild datas, call setChanged and notifyObservers so
 * observers see the new songs, then persist through update, which runs playlistDao.update on
 * Utils.INSTANCE.asyn. playlistDao must therefore be set before any saving call; getInstance sets
 * it on each playlist it returns.
 */
package com.ixvodex.media.setting.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;

@Entity
public class Playlist extends Observable {

    /**
     * Static cache shared by all callers; built once by getInstance and never reloaded, so later
     * calls ignore their playlistDao argument.
     */
    private static ArrayList<Playlist> instance;

    @PrimaryKey(autoGenerate = true)
    public long id = 0;

    public String name = "";

    // song ids joined by "¥¥"
    public String list = "";

    public Date lastListen = null;

    public Date addDate = null;

    /**
     * Not persisted; must be non-null before any saving call, since update dereferences it.
     */
    @Ignore
    public PlaylistDao playlistDao;

    /**
     * Not persisted; filled by refresh or setList(ArrayList), and can be shorter than list when
     * ids no longer resolve.
     */
    @Ignore
    private ArrayList<AudioData> datas = new ArrayList<>();

    public Playlist() {

    }

    @Ignore
    public Playlist(String name, String list, Date lastListen, Date addDate) {
        this.name = name;
        this.list = list;
        this.lastListen = lastListen;
        this.addDate = addDate;
    }

    @Ignore
    public Playlist(long id, String name, String list, Date lastListen, Date addDate) {
        this.id = id;
        this.name = name;
        this.list = list;
        this.lastListen = lastListen;
        this.addDate = addDate;
    }

    @Ignore
    public Playlist(String name, String list, Date lastListen, Date addDate, PlaylistDao playlistDao) {
        this.name = name;
        this.list = list;
        this.lastListen = lastListen;
        this.addDate = addDate;
        this.playlistDao = playlistDao;
    }

    @Ignore
    public Playlist(long id, String name, String list, Date lastListen, Date addDate, PlaylistDao playlistDao) {
        this.id = id;
        this.name = name;
        this.list = list;
        this.lastListen = lastListen;
        this.addDate = addDate;
        this.playlistDao = playlistDao;
    }

    /**
     * Synchronized so concurrent first calls build the cache only once.
     */
    public synchronized static ArrayList<Playlist> getInstance(PlaylistDao playlistDao) {
        if (instance == null) {
            instance = new ArrayList<>();
            Playlist[] playlists = playlistDao.all();
            if (playlists != null) {
                for (Playlist p : playlists) {
                    p.playlistDao = playlistDao;
                    instance.add(p);
                }
            }
            if (instance.size() == 0) {
                // With an empty database the Favorite playlist joins the cache at once while its
                // insert runs asynchronously; the id given as 1 is then replaced by the value
                // insert returns.
                final Playlist favorite = new Playlist(1, "Favorite", "", new Date(), new Date());
                favorite.playlistDao = playlistDao;
                Utils.INSTANCE.asyn(new Runnable() {
                    @Override
                    public void run() {
                        favorite.id = playlistDao.insert(favorite);
                    }
                });
                instance.add(favorite);
            }
        }
        return instance;
    }

    /**
     * Appends the library song whose file is at path; false when no song has that path. notify
     * false only saves, without refreshing datas or notifying observers.
     */
    public boolean addMusic(String path, boolean notify) {
        // Scans the whole library map and uses the first song whose data path equals path; a null
        // path matches nothing, because equals(null) is false.
        for (AudioData song : DataHolder.Companion.getInstance().getListMusicById().values()) {
            if (song.getData() != null && song.getData().equals(path)) {
                if (notify) {
                    append(song.getId());
                } else {
                    // This branch leaves datas as it was until the next refresh.
                    setList(list.equals("") ? String.valueOf(song.getId()) : list + "¥¥" + song.getId());
                }
                return true;
            }
        }
        return false;
    }

    public void append(Long id) {
        // For example list "3" with id 7 becomes "3¥¥7"; an empty list becomes just "7".
        list = list.equals("") ? String.valueOf(id) : list + "¥¥" + id;
        refresh();
        setChanged();
        notifyObservers();
        update();
    }

    public Date getAddDate() {
        return addDate;
    }

    /**
     * Returns the album art of the first song whose value is not the text "null"; when none
     * qualifies or datas is empty, the result is "null".
     */
    public String getAlbumArt() {
        String s = "null";
        for (AudioData a : datas) {
            s = a.getAlbumArt();
            if (!s.equals("null")) {
                break;
            }
        }
        return s;
    }

    public long getId() {
        return id;
    }

    public Date getLastListen() {
        return lastListen;
    }

    public String getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live cached list rather than a copy, so callers see later refreshes and clears.
     */
    public ArrayList<AudioData> listAudioData() {
        return datas;
    }

    /**
     * Parses list into ids, e.g. "1¥¥5¥¥9" gives [1, 5, 9]; an empty list gives null, and a
     * non-numeric part throws NumberFormatException.
     */
    public Long[] listId() {
        if (list.equals("")) {
            return null;
        }
        String[] ls = list.split("¥¥");
        if (ls.length == 0) {
            return null;
        }
        Long[] r = new Long[ls.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = Long.parseLong(ls[i]);
        }
        return r;
    }

    /**
     * Rebuilds datas in list order by looking up each id in DataHolder's map; clearing first means
     * an empty list leaves no songs.
     */
    public void refresh() {

        datas.clear();
        Long[] ids = listId();
        if (ids == null) {
            return;
        }

        for (long songId : ids) {
            AudioData data = DataHolder.Companion.getInstance().getListMusicById().get(songId);
            // a song deleted from the library leaves its id behind
            if (data != null) {
                datas.add(data);
            }
        }

    }

    /**
     * Removes the id at position index, e.g. [1, 5, 9] with index 1 saves [1, 9]; a negative or
     * too-large index, or an empty list, changes nothing.
     */
    public void remove(int index) {
        Long[] ls = listId();
        if (index < 0) return;
        if (ls == null) return;
        if(ls.length <= index){
            return;
        }
        // A single entry empties list through setList, which also refreshes, notifies and saves.
        if(ls.length == 1){
            setList(new Long[0]);
            return;
        }
        Long[] r = new Long[ls.length - 1];
        for (int i = 0; i < index; i++) {
            r[i] = ls[i];
        }
        for (int i = index; i < r.length; i++) {
            r[i] = ls[i+1];
        }
        setList(r);
    }

    /**
     * Removes every occurrence of songId, not only the first; e.g. [4, 2, 4] without 4 saves [2].
     * It saves and notifies even when nothing matched.
     */
    public void remove(long songId) {
        Long[] ls = listId();
        if (ls == null) return;
        if(ls.length <= 0){
            return;
        }
        ArrayList<Long> kept = new ArrayList<>();
        for(int i=0;i<ls.length;i++) {
            if(ls[i]!=songId) {
                kept.add(ls[i]);
            }
        }
        Long[] r = new Long[kept.size()];
        for (int i = 0; i < kept.size(); i++) {
            r[i] = kept.get(i);
        }
        setList(r);
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
        update();
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Persists at once but, like setAddDate, does not notify observers.
     */
    public void setLastListen(Date lastListen) {
        this.lastListen = lastListen;
        update();
    }

    public void setList(String list) {
        this.list = list;
        update();
    }

    /**
     * Rebuilds list from the songs' ids and copies the given songs into datas directly, without
     * looking them up again; null or empty input gives an empty list.
     */
    public void setList(ArrayList<AudioData> data) {
        StringBuilder s = new StringBuilder();
        if (data == null || data.size() == 0) {
            s = new StringBuilder();
        } else {
            for (int i = 0; i < data.size() - 1; i++) {
                s.append(data.get(i).getId()).append("¥¥");
            }
            s.append(data.get(data.size() - 1).getId());
        }
        list = s.toString();
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
        setChanged();
        notifyObservers();
        update();
    }

    /**
     * Joins ids the same way, then refresh resolves datas from them, so ids missing from the
     * library stay in list but are not shown.
     */
    public void setList(Long[] data) {
        StringBuilder s = new StringBuilder();
        if (data == null || data.length == 0) {
            s = new StringBuilder();
        } else {
            for (int i = 0; i < data.length - 1; i++) {
                s.append(data[i]).append("¥¥");
            }
            s.append(data[data.length - 1]);
        }
        list = s.toString();
        refresh();
        setChanged();
        notifyObservers();
        update();
    }

    /**
     * Changes only the field; nothing is saved or notified until another saving call.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Saves the whole entity as it is when the task runs, so quick successive changes may be
     * written with their later values.
     */
    public void update() {
        Utils.INSTANCE.asyn(new Runnable() {
            @Override
            public void run() {
                playlistDao.update(Playlist.this);
            }
        });
    }
}
