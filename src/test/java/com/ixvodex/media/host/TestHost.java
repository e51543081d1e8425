/*
 * Sets up a Robolectric process so the real app runs against a folder of audio files. It provides
 * a media provider over that folder, media-player lengths taken from its rows, a bound
 * MediaPlaybackService and granted storage permission. install must run before any activity
 * starts, and it also resets static caches so the setup behaves like a new process. The start
 * helpers build on install and drive the UI through idleUntil, which returns silently on timeout,
 * so callers assert afterwards. The reflection helpers read private fields by name and fail if
 * those names change.
 */
package com.ixvodex.media.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvodex.media.FFmpegMediaPlayer;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.fragment.ListFile;
import com.ixvodex.media.fragment.PlayerFragment;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.bassbooster.mp3player.music2018.R;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the launcher and the tests: a MediaStore over a folder of audio files, a
 * media player that plays them, the playback service bound, the storage permission granted.
 */
public final class TestHost {

    private TestHost() {
    }

    /** One second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with an ID3v2.4 tag. */
    public static File writeMp3(File file, String title, String artist, String album, byte[] art, String lyrics)
            throws Exception {
        // The raw frames go next to the target file and are deleted once the tagged copy is saved.
        file.getParentFile().mkdirs();
        File raw = new File(file.getParentFile(), file.getName() + ".raw");
        // Apart from the three header bytes, every byte of the frame stays zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        try (FileOutputStream out = new FileOutputStream(raw)) {
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
        // Mp3File parses the untagged frames, and save writes frames and tag to the requested
        // path, which must differ from the raw file's.
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        if (art != null) {
            tag.setAlbumImage(art, "image/png");
        }
        if (lyrics != null) {
            tag.setLyrics(lyrics);
        }
        mp3.setId3v2Tag(tag);
        mp3.save(file.getAbsolutePath());
        raw.delete();
        return file;
    }

    /** Four songs in two folders, by two artists, on three albums; album "One" has art. */
    public static File sampleMusic(File music) throws Exception {
        // a whole 1x1 PNG: Robolectric's BitmapFactory throws on a bare PNG signature
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        // The mix of upper and lower case titles tests how the Library orders songs. Only b.mp3
        // carries art and lyrics.
        writeMp3(new File(music, "Rock/b.mp3"), "Beta", "Ann", "One", png, "la la\nla");
        writeMp3(new File(music, "Rock/a.mp3"), "alpha", "Ann", "Two", null, null);
        writeMp3(new File(music, "Jazz/c.mp3"), "Gamma", "Bob", "Three", null, null);
        writeMp3(new File(music, "Jazz/d.mp3"), "delta", "Bob", "One", null, null);
        return music;
    }

    /**
     * Registers the MediaStore stand-in on music, lets the media player play each file for its
     * length, binds MediaPlaybackService for the app and grants READ_EXTERNAL_STORAGE. The models'
     * process caches are cleared, as on a new start of the app.
     */
    public static MediaPlaybackService install(File music, File artDir) throws Exception {
        // Each model must declare a static field named instance, otherwise getDeclaredField
        // throws. Setting it to null makes the next getInstance build a fresh object.
        for (Class<?> model : new Class<?>[] {Setting.class, Playlist.class, Favorite.class, EqSetting.class}) {
            Field cache = model.getDeclaredField("instance");
            cache.setAccessible(true);
            cache.set(null, null);
        }
        // a new process has no receivers: the last test's screens must not hear this one's service
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the authority media before the query below, which reads back through
        // the same resolver.
        ShadowContentResolver.registerProviderInternal("media", new FolderMediaStoreProvider(music, artDir));
        // each song plays for the length MediaStore gives (mp3agic's, for a readable mp3), else for 1 s
        Map<DataSource, ShadowMediaPlayer.MediaInfo> lengths = new HashMap<>();
        try (Cursor songs = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (songs.moveToNext()) {
                if (songs.getLong(1) > 0) {
                    lengths.put(DataSource.toDataSource(songs.getString(0)),
                            new ShadowMediaPlayer.MediaInfo((int) songs.getLong(1), 0));
                }
            }
        }
        // This is read when the player sets a data source, so it must be in place before playback.
        // startPlayer later replaces it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> lengths.getOrDefault(source, new ShadowMediaPlayer.MediaInfo(1000, 0)));
        // The service instance and its binder are shared by every bindService call the app makes
        // until the next install.
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.onBind(new Intent()));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return service;
    }

    /** MainActivity started as its user starts it, once the home screen lists the Library's songs. */
    public static MainActivity startHome() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> screen(main) instanceof ListFile && main.findViewById(R.id.listAudioFile) != null
                && ((RecyclerView) main.findViewById(R.id.listAudioFile)).getChildCount() == 4);
        return main;
    }

    /**
     * The user's way to the player: home, tap "Beta" (Library: alpha, Beta, delta, Gamma), the
     * player item. Songs last 200 s, so that none ends while a test runs.
     */
    public static MainActivity startPlayer(File music, File artDir) throws Exception {
        install(music, artDir);
        // This overrides the per-file lengths install just set, so every source is 200000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200_000, 0));
        MainActivity main = startHome();
        playLibraryRow(main, 1);
        main.findViewById(R.id.home_bottom_bar_player).performClick();
        // Waiting only for PlayerFragment is not enough, since its views are looked up after it is
        // attached.
        idleUntil(() -> screen(main) instanceof PlayerFragment && ((PlayerFragment) screen(main)).getTvArtName() != null);
        return main;
    }

    /** Taps row of the Library page and waits until the service plays it. */
    public static void playLibraryRow(MainActivity main, int row) throws InterruptedException {
        ((RecyclerView) main.findViewById(R.id.listAudioFile)).getChildAt(row).performClick();
        idleUntil(() -> {
            try {
                // Any exception, such as the service not yet being connected, counts as not
                // playing and the wait continues.
                return main.getMService().isPlaying();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The fragment on screen. */
    public static Fragment screen(MainActivity main) {
        // Returns null before MainActivity has placed a fragment in its main holder.
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameHolder);
    }

    /** The band levels (millibels) of the equalizer the service's player plays through. */
    public static short[] equalizerLevels(MediaPlaybackService service) throws Exception {
        Field player = MediaPlaybackService.class.getDeclaredField("player");
        player.setAccessible(true);
        Field equalizer = FFmpegMediaPlayer.class.getDeclaredField("equalizer");
        equalizer.setAccessible(true);
        // Reads the private player field of the service and that player's private equalizer field.
        // It throws if either has been renamed.
        Equalizer eq = (Equalizer) equalizer.get(player.get(service));
        short[] levels = new short[eq.getNumberOfBands()];
        // The band index is a short because Equalizer.getBandLevel takes one.
        for (short band = 0; band < levels.length; band++) {
            levels[band] = eq.getBandLevel(band);
        }
        return levels;
    }

    /** Runs the main looper and lets the app's background work go on until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time, while idleFor moves only the looper's simulated
        // clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // The condition is checked after idling, so idleUntil(() -> true) still idles the main
            // looper once for 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean() || System.currentTimeMillis() > deadline) {
                return;
            }
            // The real sleep gives other threads, such as database or service work, time to move
            // forward between idles.
            Thread.sleep(10);
        }
    }

    /** Room refuses the main thread, which is the test's: runs work on another thread and waits. */
    public static <T> T onWorker(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // Only Exception is captured, so an Error ends the worker and a null result is returned.
        Thread thread = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        thread.start();
        // join makes the caller wait until the worker has stored its result or failure.
        thread.join();
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }
}
