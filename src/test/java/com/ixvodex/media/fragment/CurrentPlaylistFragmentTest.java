/*
 * Robolectric tests of the queue screen opened from the player: its rows against the service's
 * queue, a tap on a row, and the mini player at its foot. setUp plays Beta from the Library
 * through TestHost, opens the queue, and waits until all four rows are laid out. The helpers look
 * up views inside the queue fragment's own view and idle after each click.
 */
package com.ixvodex.media.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.setting.DataHolder;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentPlaylistFragmentTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;
    private IMediaPlaybackService service;
    private CurrentPlaylistFragment queue;

    /** The user's way in: home, tap "Beta" (Library: alpha, Beta, delta, Gamma), player, queue button. */
    @Before
    public void setUp() throws Exception {
        main = TestHost.startPlayer(TestHost.sampleMusic(folder.newFolder("music")), folder.newFolder("art"));
        service = main.getMService();
        main.findViewById(R.id.btnQueue).performClick();
        // Waiting for four children, not just for the fragment, makes sure the list has bound
        // every row before the tests read them.
        TestHost.idleUntil(() -> top() instanceof CurrentPlaylistFragment
                && ((RecyclerView) main.findViewById(R.id.listMusicFile)).getChildCount() == 4);
        queue = (CurrentPlaylistFragment) top();
    }

    @Test
    public void listsTheQueueAndATapPlaysThatEntry() throws Exception {
        RecyclerView list = queue.getView().findViewById(R.id.listMusicFile);
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString();
        }
        long[] ids = service.getQueue();
        String[] queued = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            queued[i] = DataHolder.instance.getListMusicById().get(ids[i]).getDisplayName();
        }
        // The queue is the whole Library in its order, and the rows show it in that same order.
        assertArrayEquals(new String[] {"alpha", "Beta", "delta", "Gamma"}, queued);
        assertArrayEquals(queued, names);
        assertEquals("4 items", text(R.id.tvListFolderSize));
        assertEquals("Beta", text(R.id.tvSubTitle));

        // Child 3 is Gamma. The queue stays as it was, and only the current song changes.
        list.getChildAt(3).performClick();
        TestHost.idleUntil(() -> "Gamma".equals(text(R.id.tvSubTitle)));
        assertEquals(ids[3], service.getAudioId());
        assertTrue(service.isPlaying());
        assertArrayEquals(ids, service.getQueue());
        assertEquals("Gamma", text(R.id.tvSubTitle));

        // back in the player, the Art tab shows the song played from the queue
        click(R.id.subPlayerLayout);
        PlayerFragment player = (PlayerFragment) top();
        TestHost.idleUntil(() -> player.getTvArtName() != null);
        assertEquals("Gamma", player.getTvArtName().getText().toString());
        assertEquals("Bob", player.getTvArtArtist().getText().toString());
    }

    @Test
    public void miniPlayerControlsAndReturnToThePlayer() throws Exception {
        long[] ids = service.getQueue();
        click(R.id.btnSubPlayPause);
        assertFalse(service.isPlaying());
        // 65 000 ms is 65 seconds, shown as 1:05, and the seek happens while paused.
        service.seek(65_000);
        TestHost.idleUntil(() -> "1:05".equals(text(R.id.tvSubCurrentTime)));
        assertEquals("1:05", text(R.id.tvSubCurrentTime));
        click(R.id.btnSubPlayPause);
        assertTrue(service.isPlaying());

        click(R.id.btnSubNext);
        // Beta was ids[1], so next lands on ids[2] and prev returns to ids[1].
        assertEquals(ids[2], service.getAudioId());
        assertEquals("delta", text(R.id.tvSubTitle));
        click(R.id.btnSubPrev);
        assertEquals(ids[1], service.getAudioId());
        assertEquals("Beta", text(R.id.tvSubTitle));
        assertTrue(service.isPlaying());

        // Tapping the body of the mini player goes back to the full player, which shows the
        // current song.
        click(R.id.subPlayerLayout);
        assertTrue(top() instanceof PlayerFragment);
        assertEquals("Beta", ((TextView) main.findViewById(R.id.fragment_player_actionbar_tvTitle)).getText().toString());
    }

    private Object top() {
        return TestHost.screen(main);
    }

    private void click(int id) throws InterruptedException {
        queue.getView().findViewById(id).performClick();
        // The condition always holds, so the call waits on no state, only on whatever
        // TestHost.idleUntil itself runs.
        TestHost.idleUntil(() -> true);
    }

    private String text(int id) {
        // Reads only from the queue fragment's view, so the ids must be in its layout.
        return ((TextView) queue.getView().findViewById(id)).getText().toString();
    }
}
