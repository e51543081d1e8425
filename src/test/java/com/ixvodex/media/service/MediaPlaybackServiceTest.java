/*
 * Drives the playback service through its binder under Robolectric and checks its queue, current
 * song, position and the local broadcasts it sends. Before each test three ten-second songs go
 * into DataHolder's id map and are registered with ShadowMediaPlayer. The service is then created
 * and bound, and one receiver records the actions of the five service broadcasts. The run helper
 * moves the main looper's clock forward, which delivers queued broadcasts and lets the shadow
 * player reach the end of a song. It returns and clears what was recorded, so each assertion sees
 * only the broadcasts since the previous call. tearDown unregisters the receiver and destroys the
 * service so neither carries into the next test.
 */
package com.ixvodex.media.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvodex.media.FFmpegMediaPlayer;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Setting;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {

    /**
     * Length of every song in ms, used both as the AudioData duration and as the shadow player's
     * media length, so idling for SONG_MS plays one song to its end.
     */
    private static final int SONG_MS = 10_000;

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private MediaPlaybackService service;
    private IMediaPlaybackService binder;
    /**
     * Actions in arrival order; the receiver appends on the main looper and run empties the list.
     */
    private final List<String> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Ids 1 to 3 get paths inside the temp folder, but no file is written there, so song 1 has
        // no file in the lyric test.
        for (long id = 1; id <= 3; id++) {
            addSong(id, new File(folder.getRoot(), "song" + id + ".mp3").getPath());
        }
        service = Robolectric.setupService(MediaPlaybackService.class);
        // Every call goes through the AIDL interface, the way a client of the service would make
        // it.
        binder = IMediaPlaybackService.Stub.asInterface(service.onBind(new Intent()));
        // The same receiver is registered once per action, and the single unregisterReceiver in
        // tearDown drops it from all five filters.
        for (String action : new String[] {MediaPlaybackService.PLAY_ACTION, MediaPlaybackService.PAUSE_ACTION,
                MediaPlaybackService.NEXT_ACTION, MediaPlaybackService.PREVIOUS_ACTION,
                MediaPlaybackService.NEW_PLAY_ACTION}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        service.onDestroy();
    }

    private void addSong(long id, String path) {
        AudioData data = new AudioData();
        data.setId(id);
        data.setData(path);
        data.setDuration(SONG_MS);
        DataHolder.instance.getListMusicById().put(id, data);
        // The shadow player takes its length from this entry, so duration() reports 10 000 and
        // completion comes after 10 000 ms of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
    }

    /** Runs the main looper (broadcasts, player events) for ms and returns what was broadcast. */
    private List<String> run(long ms) {
        // idleFor advances the paused main looper and runs everything due in that span, including
        // the shadow player's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The list is copied before clear, so the caller's list is not emptied with it.
        List<String> actions = new ArrayList<>(received);
        received.clear();
        return actions;
    }

    private List<String> actions(String... actions) {
        return Arrays.asList(actions);
    }

    @Test
    public void openNextPrevSeekPlayPause() throws Exception {
        // With nothing opened, both the song id and the position are -1.
        assertEquals(-1, binder.getAudioId());
        assertEquals(-1, binder.position());

        // The second argument is an index into the array, so 1 selects id 2.
        binder.open(new long[] {1, 2, 3}, 1);
        assertEquals(2, binder.getAudioId());
        assertTrue(binder.isPlaying());
        assertEquals(SONG_MS, binder.duration());
        assertArrayEquals(new long[] {1, 2, 3}, binder.getQueue());
        // run(0) delivers only what is already queued: NEW_PLAY, then PLAY.
        assertEquals(actions(MediaPlaybackService.NEW_PLAY_ACTION, MediaPlaybackService.PLAY_ACTION), run(0));

        binder.next();
        assertEquals(3, binder.getAudioId());
        assertEquals(actions(MediaPlaybackService.NEW_PLAY_ACTION, MediaPlaybackService.NEXT_ACTION,
                MediaPlaybackService.PLAY_ACTION), run(0));
        // An explicit next from the last entry wraps to id 1, and prev from the first wraps back
        // to 3; only completion at the end of the queue stops instead.
        binder.next();
        assertEquals(1, binder.getAudioId());
        binder.prev();
        assertEquals(3, binder.getAudioId());
        assertEquals(actions(MediaPlaybackService.NEW_PLAY_ACTION, MediaPlaybackService.NEXT_ACTION,
                MediaPlaybackService.PLAY_ACTION, MediaPlaybackService.NEW_PLAY_ACTION,
                MediaPlaybackService.PREVIOUS_ACTION, MediaPlaybackService.PLAY_ACTION), run(0));

        // seek returns the position it was given.
        assertEquals(4_000, binder.seek(4_000));
        // The looper is drained before position is read, so any queued seek work has run.
        run(0);
        assertEquals(4_000, binder.position());
        binder.pause();
        assertFalse(binder.isPlaying());
        assertEquals(actions(MediaPlaybackService.PAUSE_ACTION), run(1_000));
        // One second of looper time while paused leaves the position at 4 000.
        assertEquals(4_000, binder.position());
        binder.play();
        assertTrue(binder.isPlaying());
        assertEquals(3, binder.getAudioId());
        assertEquals(actions(MediaPlaybackService.PLAY_ACTION), run(0));
        // makeTimeString takes seconds: 245 s is 4 min 5 s, shown as "4:05" with the seconds
        // padded to two digits.
        assertEquals("4:05", MusicUtils.makeTimeString(app, 245));
    }

    @Test
    public void effectsReachThePlayersEqualizerAndVisualizer() throws Exception {
        binder.open(new long[] {1}, 0);
        // Seven band gains in dB, then bass at 100 Hz +5 dB and treble at 18 kHz -3 dB; for
        // example band 0 becomes (1 + 5) dB = 600 mB.
        binder.updateEQ(1, 2, 3, 4, 5, 6, 7);
        binder.updateBass(100, 5);
        binder.updateTreble(18000, -3);
        // Robolectric's equalizer has 5 bands and no centre frequencies: 60 Hz .. 14 kHz are taken
        short[] levels = TestHost.equalizerLevels(service);
        // 60 Hz: 1 dB + bass 5 dB; 233 Hz: the 150 Hz gain; 907 Hz: 1 kHz; 3.5 kHz: 3 kHz; 14 kHz: 16 kHz - 3 dB
        assertArrayEquals(new short[] {600, 200, 400, 500, 400}, levels);

        // af on a zero-filled 4096-float buffer gives 513 while playing and 0 once paused; both
        // values are pinned here.
        assertEquals(513, FFmpegMediaPlayer.af(new float[4096]));
        binder.pause();
        assertEquals(0, FFmpegMediaPlayer.af(new float[4096]));
    }

    @Test
    public void enqueueNoActionQueuesWithoutPlaying() throws Exception {
        // Index 2 makes id 3 current; the queue is set up without starting playback.
        binder.enqueueNoAction(new long[] {1, 2, 3}, 2);
        assertEquals(3, binder.getAudioId());
        assertFalse(binder.isPlaying());
        assertEquals(0, binder.position());
        assertEquals(SONG_MS, binder.duration());
        // No broadcast at all is sent until play starts.
        assertEquals(actions(), run(0));

        binder.play();
        assertTrue(binder.isPlaying());
        assertEquals(3, binder.getAudioId());
        assertEquals(actions(MediaPlaybackService.NEW_PLAY_ACTION, MediaPlaybackService.PLAY_ACTION), run(0));
    }

    @Test
    public void completionMovesOnByRepeatMode() throws Exception {
        // none: on to the next song, and after the last one it stops
        binder.open(new long[] {1, 2}, 0);
        // 10 500 ms plays song 1 to its end and starts song 2, each start sending NEW_PLAY then
        // PLAY.
        assertEquals(actions(MediaPlaybackService.NEW_PLAY_ACTION, MediaPlaybackService.PLAY_ACTION,
                MediaPlaybackService.NEW_PLAY_ACTION, MediaPlaybackService.PLAY_ACTION), run(SONG_MS + 500));
        assertEquals(2, binder.getAudioId());
        assertTrue(binder.isPlaying());
        // Another 10 000 ms finishes song 2; with nothing after it the service pauses, sends PAUSE
        // and keeps id 2 as the current song.
        assertEquals(actions(MediaPlaybackService.PAUSE_ACTION), run(SONG_MS));
        assertFalse(binder.isPlaying());
        assertEquals(2, binder.getAudioId());

        // current: the same song again
        binder.setRepeatMode(MediaPlaybackService.REPEAT_CURRENT);
        // The repeat mode set before open still applies to the new queue.
        binder.open(new long[] {1, 2}, 0);
        run(SONG_MS + 500);
        assertEquals(1, binder.getAudioId());
        assertTrue(binder.isPlaying());

        // all: after the last song the first
        binder.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        binder.open(new long[] {1, 2}, 1);
        // Opened at the last index, so completion goes back to index 0.
        run(SONG_MS + 500);
        assertEquals(1, binder.getAudioId());
        assertTrue(binder.isPlaying());

        // shuffle, none: every song once, in some order, then it stops
        binder.setRepeatMode(MediaPlaybackService.REPEAT_NONE);
        binder.setShuffleMode(1);
        // With shuffle on, the song at the opened index still plays first.
        binder.open(new long[] {1, 2, 3}, 1);
        List<Long> played = new ArrayList<>();
        played.add(binder.getAudioId());
        // Two completions of 10 000 ms each record the next two songs.
        for (int i = 0; i < 2; i++) {
            run(SONG_MS);
            played.add(binder.getAudioId());
        }
        assertEquals(2L, (long) played.get(0));
        // Three recorded ids covering all three mean no song was played twice.
        assertTrue(played.containsAll(Arrays.asList(1L, 2L, 3L)));
        // A third completion ends playback.
        run(SONG_MS);
        assertFalse(binder.isPlaying());
    }

    @Test
    public void lyricIsTheCurrentFilesLyricsTag() throws Exception {
        // Only the first file gets lyrics text; the second passes null for it.
        String tagged = TestHost.writeMp3(new File(folder.getRoot(), "tagged.mp3"), "T", "A", "B", null,
                "line one\nline two").getPath();
        String plain = TestHost.writeMp3(new File(folder.getRoot(), "plain.mp3"), "P", "A", "B", null, null).getPath();
        addSong(4, tagged);
        addSong(5, plain);

        binder.open(new long[] {4, 5, 1}, 0);
        assertEquals("line one\nline two", binder.getLyric());
        binder.next();
        // A file with no lyrics text gives "", not null.
        assertEquals("", binder.getLyric());
        // song 1's file does not exist
        binder.next();
        assertEquals("", binder.getLyric());
    }

    @Test
    public void headsetUnpluggedPausesOnlyWhenSet() throws Exception {
        // An in-memory database that allows queries on the main thread, on which the test runs.
        AppDatabase db = Room.inMemoryDatabaseBuilder(app, AppDatabase.class).allowMainThreadQueries().build();
        Setting setting = Setting.getInstance(db.settingDao());
        binder.open(new long[] {1}, 0);

        setting.setPausePauseWhenHeadsetPlugOut(false);
        // Sent as an application broadcast, not through LocalBroadcastManager; run(0) delivers it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(0);
        assertTrue(binder.isPlaying());

        setting.setPausePauseWhenHeadsetPlugOut(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The pause is also announced with a PAUSE broadcast.
        assertTrue(run(0).contains(MediaPlaybackService.PAUSE_ACTION));
        assertFalse(binder.isPlaying());
    }
}
