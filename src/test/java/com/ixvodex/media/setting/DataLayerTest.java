/*
 * Loads the library from sample music folders into DataHolder and checks how songs are grouped,
 * sorted and matched with album art. It also checks that Setting and Playlist changes reach the
 * Room file. setUp builds a Music folder with Rock and Jazz subfolders through TestHost and
 * installs it together with an art folder. load then runs DataHolder.loadData on a worker against
 * a database file named "database". The persistence test opens a second database on that same file
 * and polls it, because the writes behind Setting and Playlist can land after the calls that make
 * them.
 */
package com.ixvodex.media.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;

import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library load from MediaStore (the folder stand-in over real mp3 files) and the Room data.
 * Room refuses the main thread, which is the test's, so database work runs on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File rock;
    private File jazz;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The subfolders are looked up by name below; the grouping assertions show Rock holding
        // alpha and Beta and Jazz holding delta and Gamma.
        File music = TestHost.sampleMusic(tmp.newFolder("Music"));
        rock = new File(music, "Rock");
        jazz = new File(music, "Jazz");
        TestHost.install(music, tmp.newFolder("art"));
    }

    @Test
    public void libraryLoadGroupsTheFolderAndSortsIt() throws Exception {
        load();
        DataHolder data = DataHolder.instance;

        assertEquals(4, data.getListMusicById().size());
        // The order ignores case: alpha, Beta, delta, Gamma; a case-sensitive sort would put Beta
        // and Gamma first.
        assertEquals(Arrays.asList("alpha", "Beta", "delta", "Gamma"), names(data.getListMusicAllSorted()));
        assertEquals(new HashSet<>(Arrays.asList("alpha", "Beta", "delta", "Gamma")), data.getListMusicByName().keySet());
        // Folder groups are keyed by absolute path; order inside a group is not asserted, so the
        // names are sorted first.
        assertEquals(Arrays.asList("alpha", "Beta"), sortedNames(data.getListMusicByFolder().get(rock.getAbsolutePath())));
        assertEquals(Arrays.asList("delta", "Gamma"), sortedNames(data.getListMusicByFolder().get(jazz.getAbsolutePath())));
        assertEquals(Arrays.asList("alpha", "Beta"), sortedNames(data.getListMusicByArtist().get("Ann")));
        assertEquals(Arrays.asList("Beta", "delta"), sortedNames(data.getListMusicByAlbum().get("One")));
        // Three albums in all, "One" holding Beta from Rock and delta from Jazz.
        assertEquals(3, data.getListMusicByAlbum().size());

        // album "One" has art embedded in b.mp3; it reaches both its songs and their groups
        String art = data.getFolderArtByAlbum().get("One");
        // The art path names an existing file, and the same path is shared by the album's folder
        // and artist groups.
        assertTrue(new File(art).isFile());
        assertEquals(art, data.getFolderArtByFolder().get(jazz.getAbsolutePath()));
        assertEquals(art, data.getFolderArtByArtist().get("Bob"));
        // An album without art maps to the literal text "null", and so does a song's getAlbumArt.
        assertEquals("null", data.getFolderArtByAlbum().get("Two"));
        assertEquals("null", data.getListMusicByName().get("alpha").get(0).getAlbumArt());

        AudioData beta = data.getListMusicByName().get("Beta").get(0);
        assertEquals(new File(rock, "b.mp3").getAbsolutePath(), beta.getPath());
        // The duration is read from the mp3 file and is more than zero.
        assertTrue(beta.getDuration() > 0);
    }

    @Test
    public void settingAndPlaylistSurviveANewDatabase() throws Exception {
        load();
        final AudioData beta = DataHolder.instance.getListMusicByName().get("Beta").get(0);
        // Called after load has run, with null in place of a dao.
        Setting setting = Setting.getInstance(null);
        setting.setRepeatMode(2);
        setting.setCurrentFolderName("Ann");
        // Index 0 is the Favorite playlist, which the last assertion shows has id 1.
        Playlist favorite = Playlist.getInstance(null).get(0);
        // addMusic takes a file path and returns true here because a loaded song has it.
        assertTrue(favorite.addMusic(beta.getPath(), true));

        // Same file name as in load, so this instance reads what the first one wrote.
        final AppDatabase reopened = Room.databaseBuilder(app, AppDatabase.class, "database").build();
        // Polls every 20 ms for up to 5 s until the row has repeat mode 2 and the favorite list
        // equals Beta's id.
        long deadline = System.currentTimeMillis() + 5000;
        Setting row;
        String favoriteList;
        do {
            Thread.sleep(20);
            row = TestHost.onWorker(() -> reopened.settingDao().get(1));
            favoriteList = TestHost.onWorker(() -> reopened.playlistDao().getListFavorite());
        } while ((row == null || row.getRepeatMode() != 2 || !String.valueOf(beta.getId()).equals(favoriteList))
                && System.currentTimeMillis() < deadline);
        // If the deadline passed first, these assertions report which value is still missing.
        assertEquals(2, row.getRepeatMode());
        assertEquals("Ann", row.getCurrentFolderName());
        // The favorite list stores song ids as text, not paths: one song gives just its id.
        assertEquals(String.valueOf(beta.getId()), favoriteList);
        assertEquals("Favorite", TestHost.onWorker(() -> reopened.playlistDao().getEntityById(1)).getName());
    }

    @Test
    public void addMusicWithAPathNoSongHasReturnsFalse() throws Exception {
        load();
        Playlist favorite = Playlist.getInstance(null).get(0);
        // No loaded song has this path, so false is returned and the list stays "".
        assertFalse(favorite.addMusic(new File(rock, "missing.mp3").getAbsolutePath(), true));
        assertEquals("", favorite.getList());
    }

    private AppDatabase load() throws Exception {
        final AppDatabase db = Room.databaseBuilder(app, AppDatabase.class, "database").build();
        // The block returns null only because onWorker returns the block's value.
        TestHost.onWorker(() -> {
            DataHolder.Companion.getInstance().loadData(app, db);
            return null;
        });
        return db;
    }

    private static List<String> names(List<AudioData> songs) {
        List<String> names = new ArrayList<>();
        for (AudioData song : songs) {
            names.add(song.getDisplayName());
        }
        return names;
    }

    private static List<String> sortedNames(List<AudioData> songs) {
        List<String> names = names(songs);
        // Case-insensitive, so "Beta" sorts after "alpha" and "Gamma" after "delta".
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}
