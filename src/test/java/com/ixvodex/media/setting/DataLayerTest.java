package com.ixvodex.media.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;

import com.ixvodex.media.host.FolderMediaStoreProvider;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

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
        // The models cache their rows for the process; each test here is a new start of the app.
        for (Class<?> model : new Class<?>[] {Setting.class, Playlist.class, Favorite.class}) {
            Field cache = model.getDeclaredField("instance");
            cache.setAccessible(true);
            cache.set(null, null);
        }
        File music = tmp.newFolder("Music");
        rock = new File(music, "Rock");
        jazz = new File(music, "Jazz");
        writeMp3(new File(rock, "b.mp3"), "Beta", "Ann", "One", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        writeMp3(new File(rock, "a.mp3"), "alpha", "Ann", "Two", null);
        writeMp3(new File(jazz, "c.mp3"), "Gamma", "Bob", "Three", null);
        writeMp3(new File(jazz, "d.mp3"), "delta", "Bob", "One", null);
        ShadowContentResolver.registerProviderInternal("media",
                new FolderMediaStoreProvider(music, tmp.newFolder("art")));
    }

    @Test
    public void libraryLoadGroupsTheFolderAndSortsIt() throws Exception {
        load();
        DataHolder data = DataHolder.instance;

        assertEquals(4, data.getListMusicById().size());
        assertEquals(Arrays.asList("alpha", "Beta", "delta", "Gamma"), names(data.getListMusicAllSorted()));
        assertEquals(new HashSet<>(Arrays.asList("alpha", "Beta", "delta", "Gamma")), data.getListMusicByName().keySet());
        assertEquals(Arrays.asList("alpha", "Beta"), sortedNames(data.getListMusicByFolder().get(rock.getAbsolutePath())));
        assertEquals(Arrays.asList("delta", "Gamma"), sortedNames(data.getListMusicByFolder().get(jazz.getAbsolutePath())));
        assertEquals(Arrays.asList("alpha", "Beta"), sortedNames(data.getListMusicByArtist().get("Ann")));
        assertEquals(Arrays.asList("Beta", "delta"), sortedNames(data.getListMusicByAlbum().get("One")));
        assertEquals(3, data.getListMusicByAlbum().size());

        // album "One" has art embedded in b.mp3; it reaches both its songs and their groups
        String art = data.getFolderArtByAlbum().get("One");
        assertTrue(new File(art).isFile());
        assertEquals(art, data.getFolderArtByFolder().get(jazz.getAbsolutePath()));
        assertEquals(art, data.getFolderArtByArtist().get("Bob"));
        assertEquals("null", data.getFolderArtByAlbum().get("Two"));
        assertEquals("null", data.getListMusicByName().get("alpha").get(0).getAlbumArt());

        AudioData beta = data.getListMusicByName().get("Beta").get(0);
        assertEquals(new File(rock, "b.mp3").getAbsolutePath(), beta.getPath());
        assertTrue(beta.getDuration() > 0);
    }

    @Test
    public void settingAndPlaylistSurviveANewDatabase() throws Exception {
        load();
        final AudioData beta = DataHolder.instance.getListMusicByName().get("Beta").get(0);
        Setting setting = Setting.getInstance(null);
        setting.setRepeatMode(2);
        setting.setCurrentFolderName("Ann");
        Playlist favorite = Playlist.getInstance(null).get(0);
        assertTrue(favorite.addMusic(beta.getPath(), true));

        final AppDatabase reopened = Room.databaseBuilder(app, AppDatabase.class, "database").build();
        long deadline = System.currentTimeMillis() + 5000;
        Setting row;
        String favoriteList;
        do {
            Thread.sleep(20);
            row = onWorker(() -> reopened.settingDao().get(1));
            favoriteList = onWorker(() -> reopened.playlistDao().getListFavorite());
        } while ((row == null || row.getRepeatMode() != 2 || !String.valueOf(beta.getId()).equals(favoriteList))
                && System.currentTimeMillis() < deadline);
        assertEquals(2, row.getRepeatMode());
        assertEquals("Ann", row.getCurrentFolderName());
        assertEquals(String.valueOf(beta.getId()), favoriteList);
        assertEquals("Favorite", onWorker(() -> reopened.playlistDao().getEntityById(1)).getName());
    }

    @Test
    public void addMusicWithAPathNoSongHasReturnsFalse() throws Exception {
        load();
        Playlist favorite = Playlist.getInstance(null).get(0);
        assertFalse(favorite.addMusic(new File(rock, "missing.mp3").getAbsolutePath(), true));
        assertEquals("", favorite.getList());
    }

    private AppDatabase load() throws Exception {
        final AppDatabase db = Room.databaseBuilder(app, AppDatabase.class, "database").build();
        onWorker(() -> {
            DataHolder.Companion.getInstance().loadData(app, db);
            return null;
        });
        return db;
    }

    private static <T> T onWorker(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        thread.start();
        thread.join();
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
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
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** One second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with an ID3v2.4 tag. */
    private static void writeMp3(File file, String title, String artist, String album, byte[] art) throws Exception {
        file.getParentFile().mkdirs();
        File raw = new File(file.getParentFile(), file.getName() + ".raw");
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(raw)) {
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        if (art != null) {
            tag.setAlbumImage(art, "image/png");
        }
        mp3.setId3v2Tag(tag);
        mp3.save(file.getAbsolutePath());
        raw.delete();
    }
}
