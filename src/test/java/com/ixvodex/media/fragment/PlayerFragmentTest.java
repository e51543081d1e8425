/*
 * Robolectric tests of the full player screen: its controls against the playback service and
 * Setting, the favourite heart and its database rows, the visualizer and lyric tabs, and the
 * clean-up when the player is left. setUp plays Beta from the Library and opens the player through
 * TestHost. A shadow Visualizer feeds fixed FFT and waveform data. runsFor and
 * LocalBroadcastManager's receiver map check that nothing keeps running for a player that was
 * left. The helpers read views inside the player's own view and poll the database on a worker,
 * turning failures into values that keep await polling.
 */
package com.ixvodex.media.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    private IMediaPlaybackService service;
    private PlayerFragment player;

    /** The user's way in: home, tap "Beta" (Library: alpha, Beta, delta, Gamma), open the player. */
    @Before
    public void setUp() throws Exception {
        main = TestHost.startPlayer(TestHost.sampleMusic(folder.newFolder("music")), folder.newFolder("art"));
        service = main.getMService();
        player = (PlayerFragment) top();
    }

    @Test
    public void controlsDriveTheService() throws Exception {
        assertEquals("Beta", text(R.id.fragment_player_actionbar_tvTitle));
        // 3:20 is Beta's length, 200 seconds.
        assertEquals("3:20", text(R.id.tvTotalTime));

        click(R.id.btnPlayPause);
        assertFalse(service.isPlaying());
        click(R.id.btnPlayPause);
        assertTrue(service.isPlaying());

        click(R.id.btnNext);
        // The queue is in Library order, so next after Beta is delta and prev returns to Beta.
        assertEquals("delta", song(service.getAudioId()).getDisplayName());
        await(() -> "delta".equals(text(R.id.fragment_player_actionbar_tvTitle)));
        click(R.id.btnPrev);
        assertEquals("Beta", song(service.getAudioId()).getDisplayName());

        // Repeat cycles from 0 to 1 to 2 and back to 0, and each step is also saved to Setting.
        for (int mode : new int[] {1, 2, 0}) {
            click(R.id.btnRepeat);
            assertEquals(mode, service.getRepeatMode());
            assertEquals(mode, Setting.getInstance(null).getRepeatMode());
        }
        click(R.id.btnShuffle);
        assertEquals(1, service.getShuffleMode());
        assertEquals(1, Setting.getInstance(null).getShuffleMode());
        click(R.id.btnShuffle);
        assertEquals(0, service.getShuffleMode());
        assertEquals(0, Setting.getInstance(null).getShuffleMode());

        // the user drags the bar to the middle while paused: the song goes to 1:40 of 3:20
        click(R.id.btnPlayPause);
        SeekBar bar = player.getView().findViewById(R.id.progressBar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        // Progress 500 landing at 100 000 ms of 200 000 means the bar runs from 0 to 1000.
        seek.onProgressChanged(bar, 500, true);
        seek.onStopTrackingTouch(bar);
        await(() -> "1:40".equals(text(R.id.tvCurrentTime)));
        assertEquals(100_000, service.position());

        click(R.id.fragment_player_actionbar_ivBack);
        assertTrue(top() instanceof ListFile);
    }

    @Test
    public void heartTogglesTheLikedState() throws Exception {
        long beta = service.getAudioId();
        // the player wrote the song's Favorite row (not liked) when it showed the song
        await(() -> savedRate(beta) == 0f);
        click(R.id.fragment_player_actionbar_ivFavorite);
        // A tap marks the song liked, rate 1, and a second tap sets it back to 0.
        await(() -> savedRate(beta) == 1f);
        click(R.id.fragment_player_actionbar_ivFavorite);
        await(() -> savedRate(beta) == 0f);
    }

    /**
     * Robolectric's visualizer; once the song sounds its FFT is DC 7, Nyquist 9, every other bin
     * 3 + 4i, and its waveform stands at half of full scale.
     */
    @Implements(Visualizer.class)
    public static class FeedingVisualizer extends ShadowVisualizer {
        /**
         * Volatile because the test thread sets it while the visualizer may read it on another
         * thread.
         */
        static volatile boolean sounding;

        public FeedingVisualizer() {
            setSource(new VisualizerSource() {
                @Override
                public int getFft(byte[] fft) {
                    // Android's FFT layout: byte 0 is the DC real part, byte 1 the Nyquist real
                    // part, and then come real and imaginary pairs. While silent, the buffer is
                    // left unfilled.
                    for (int i = 0; sounding && i < fft.length; i++) {
                        fft[i] = (byte) (i == 0 ? 7 : i == 1 ? 9 : i % 2 == 0 ? 3 : 4);
                    }
                    return Visualizer.SUCCESS;
                }

                @Override
                public int getWaveForm(byte[] wave) {
                    // unsigned 8-bit samples: 192 is half of full scale up
                    Arrays.fill(wave, (byte) (sounding ? 192 : 128));
                    return Visualizer.SUCCESS;
                }
            });
        }
    }

    @Test
    @Config(shadows = FeedingVisualizer.class)
    public void visualizerTabDrawsTheSongsFft() throws Exception {
        ((TabLayout) player.getView().findViewById(R.id.tabLayout2)).getTabAt(3).select();
        TestHost.idleUntil(() -> player.getVisualizerView() != null);
        FeedingVisualizer.sounding = true;
        await(() -> player.getVisualizerView().getFftBytes() != null && player.getVisualizerView().isDraw());
        byte[] fft = player.getVisualizerView().getFftBytes();
        // The view's frame has one byte per bin: DC first, bins 1 to 511, and Nyquist last at 512.
        // Bin 1 holds 5, the magnitude of 3 + 4i.
        assertEquals(513, fft.length);
        assertEquals(7, fft[0]);
        assertEquals(5, fft[1]);
        assertEquals(9, fft[512]);

        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // Laying out gives the view its 400 by 200 size; left unlaid, its width and height are 0
        // and the renderer draws nothing.
        player.getVisualizerView().layout(0, 0, 400, 200);
        // With 8-byte divisions, 513 / 8 rounds down to 64 slots, and every slot draws; bar 0
        // alone has power 7² + 5² = 74.
        player.getVisualizerView().draw(canvas);
        // one bar for every 8 bytes
        assertEquals(64, shadowOf(canvas).getRectPaintHistoryCount());

        // the waveform reaches the view too: two samples of 16384 a byte, (16384 + 16384) / 512
        await(() -> player.getVisualizerView().getWaveformBytes() != null);
        assertEquals(64, player.getVisualizerView().getWaveformBytes()[0]);
    }

    @Test
    public void leavingThePlayerOfASongWithoutArtEndsItsThreadsAndReceivers() throws Exception {
        click(R.id.fragment_player_actionbar_ivBack);
        // "alpha" has no art
        TestHost.playLibraryRow(main, 0);
        main.findViewById(R.id.home_bottom_bar_player).performClick();
        // top() != player waits for a new PlayerFragment, not the one from setUp.
        await(() -> top() instanceof PlayerFragment && top() != player);
        PlayerFragment second = (PlayerFragment) top();
        assertTrue(runsFor(second));

        second.getView().findViewById(R.id.fragment_player_actionbar_ivBack).performClick();
        // Both conditions are polled together, since the threads may end after the screen changes.
        await(() -> top() instanceof ListFile && !runsFor(second));
        // LocalBroadcastManager keeps its registrations in this private map keyed by receiver, so
        // a removed receiver is missing from its keys.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(main));
        assertFalse(registered.containsKey(second.getOnPlayerResume()));
        assertFalse(registered.containsKey(second.getOnNewPlay()));
    }

    /** Whether a live thread works for that fragment (holds it in a field). */
    private static boolean runsFor(Object fragment) {
        // Checks only the fields declared by each thread's own class, where a Thread subclass
        // would hold the fragment. The identity test does not count equal but distinct objects.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (Field field : thread.getClass().getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    if (thread.isAlive() && field.get(thread) == fragment) {
                        return true;
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a field of the JDK's own threads
                }
            }
        }
        return false;
    }

    /** The liked ids are joined by "¥¥": an id with the song's id inside it is another song. */
    @Test
    public void favoriteHelpersMatchWholeIdsAndOutliveThePlayersView() throws Exception {
        AudioData beta = song(service.getAudioId());
        // For example, a Beta id of 12 gives 112, whose text contains Beta's id.
        String other = "1" + beta.getId();
        Playlist.getInstance(null).stream().filter(p -> p.id == 1).findFirst().get().append(Long.parseLong(other));
        // The liked list now holds only the other id, so Beta must show as not liked.
        await(() -> other.equals(likedIds()));

        // Ref.ObjectRef is Kotlin's holder for a captured var, which UpdateFavoriteIconRefAction
        // takes in place of the song.
        Ref.ObjectRef<AudioData> current = new Ref.ObjectRef<>();
        current.element = beta;
        for (Function0<?> update : Arrays.<Function0<?>>asList(
                new UpdateFavoriteIconAction(player, beta), new UpdateFavoriteIconRefAction(player, current))) {
            // Starting each action from the filled heart makes a switch to the border icon
            // visible.
            heart().setImageResource(R.drawable.ic_favorite_white_48dp);
            // Each action runs on a worker thread, off the main looper.
            TestHost.onWorker(update::invoke);
            await(() -> heartIcon() == R.drawable.ic_favorite_border_white_48dp);
        }

        // The click adds Beta after the other id, joined by the separator.
        new FavoriteClickListener(player).onClick(null);
        await(() -> (other + "¥¥" + beta.getId()).equals(likedIds()));
        await(() -> heartIcon() == R.drawable.ic_favorite_white_48dp);

        // the background work ends after the player was left
        click(R.id.fragment_player_actionbar_ivBack);
        // The same helpers still run once the player is left, and this time the click removes Beta
        // again.
        TestHost.onWorker(((Function0<?>) new UpdateFavoriteIconAction(player, beta))::invoke);
        new FavoriteClickListener(player).onClick(null);
        await(() -> other.equals(likedIds()));
        // its icon update is posted beside the save
        Thread.sleep(200);
        // Idling the main looper here runs that posted update while the test is still going, so a
        // failure in it fails this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView heart() {
        return player.getView().findViewById(R.id.fragment_player_actionbar_ivFavorite);
    }

    private int heartIcon() {
        // Robolectric's shadow records which resource a drawable was created from, which tells the
        // two heart icons apart.
        return shadowOf(heart().getDrawable()).getCreatedFromResId();
    }

    private String likedIds() {
        try {
            // Reads the joined liked ids on a worker; any exception gives null, so await keeps
            // polling.
            return TestHost.onWorker(() -> main.getAppDatabase().playlistDao().getListFavorite());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void lyricAndArtTabsShowTheSong() throws Exception {
        AudioData beta = song(service.getAudioId());
        assertEquals("Beta", player.getTvArtName().getText().toString());
        assertEquals("Ann", player.getTvArtArtist().getText().toString());
        BitmapDrawable art = (BitmapDrawable) player.getImgAlbum().getDrawable();
        // The album image must be the bitmap decoded from Beta's album art path.
        assertEquals(beta.getAlbumArt(), shadowOf(art.getBitmap()).getCreatedFromPath());

        ((TabLayout) player.getView().findViewById(R.id.tabLayout2)).getTabAt(4).select();
        // Tab 4 is the lyric tab, and its text is polled until it matches.
        await(() -> player.getLyric() != null && player.getLyric().getText().toString().equals("\nla la\nla\n"));
    }

    private Object top() {
        return TestHost.screen(main);
    }

    private void click(int id) throws InterruptedException {
        player.getView().findViewById(id).performClick();
        // The always-true condition makes the wait depend on no state.
        TestHost.idleUntil(() -> true);
    }

    private String text(int id) {
        return ((TextView) player.getView().findViewById(id)).getText().toString();
    }

    private static AudioData song(long id) {
        return DataHolder.instance.getListMusicById().get(id);
    }

    /** Idles until done holds, and fails when it never does. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        TestHost.idleUntil(done);
        // The final assert turns a condition that never held into a failure, since idleUntil can
        // return without it holding.
        assertTrue(done.getAsBoolean());
    }

    /** The rate saved in the song's Favorite row, -1 when there is none. */
    private float savedRate(long id) {
        try {
            Favorite[] saved = TestHost.onWorker(() -> main.getAppDatabase().favoriteDao().listRecentListen());
            // Looks the song up among the recent Favorite rows; a missing row or a failing read
            // gives -1, which matches neither 0 nor 1.
            return Arrays.stream(saved).filter(f -> f.id == id).map(f -> f.rate).findFirst().orElse(-1f);
        } catch (Exception e) {
            return -1;
        }
    }
}
