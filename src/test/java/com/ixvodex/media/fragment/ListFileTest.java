/*
 * Robolectric tests of the home screen: the five-page pager and its bottom bar, a Library tap that
 * plays the whole list, group pages that open a song list and play that group, search filtering,
 * and the settings drawer. Each test starts from the sample music with the Choreographer paused.
 * The helpers read rows by their fileName text and wait for the shown names. They also check what
 * the service plays and what Setting recorded as the current folder type, name and song.
 */
package com.ixvodex.media.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Setting;
import com.mpatric.mp3agic.Mp3File;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The home screen's pages, playing from a list, search, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ListFileTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File music;
    private MediaPlaybackService service;
    private MainActivity main;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        music = TestHost.sampleMusic(tmp.newFolder("music"));
        // install hands back the playback service, so the tests ask it directly what is playing.
        service = TestHost.install(music, tmp.newFolder("art"));
        // Frames on the clock, as on a device: unpaused, each frame moves the clock on, so the bottom
        // bar's endlessly turning art would run the clock (and playback) on within one idle.
        ShadowChoreographer.setPaused(true);
        main = TestHost.startHome();
        pager = main.findViewById(R.id.viewPagerListItem);
    }

    @Test
    public void fivePagesTitledAndSwitchedByTheBottomBar() throws Exception {
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Library", title());
        int[] items = {R.id.home_bottom_bar_tvLibrary, R.id.home_bottom_bar_tvPlaylist, R.id.home_bottom_bar_tvAlbum,
                R.id.home_bottom_bar_tvArtist};
        String[] titles = {"Library", "Playlist", "Album", "Artist", "Folder"};
        // The order 3, 1, 2, 0 makes every click a page change, since the pager starts on page 0.
        for (int page : new int[] {3, 1, 2, 0}) {
            main.findViewById(items[page]).performClick();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], title());
        }
        // the Folder page is reached by swiping
        pager.setCurrentItem(4);
        assertEquals(titles[4], title());

        main.findViewById(R.id.home_bottom_bar_player).performClick();
        TestHost.idleUntil(() -> home() instanceof PlayerFragment);
        assertTrue(home() instanceof PlayerFragment);
    }

    @Test
    public void libraryTapPlaysTheWholeSortedList() throws Exception {
        RecyclerView library = page(0);
        // Sorting ignores case; a plain sort would put Beta and Gamma before alpha.
        shows(library, "alpha", "Beta", "delta", "Gamma");

        row(library, "Beta").performClick();

        List<AudioData> sorted = DataHolder.instance.getListMusicAllSorted();
        assertPlaying(song("Beta"), sorted);
        // Type 4 with an empty name marks the whole Library as the queue's source.
        assertRecorded(4, "", song("Beta"));
        // the song plays for its own length
        assertEquals(new Mp3File(song("Beta").getData()).getLengthInMilliseconds(), service.duration());
    }

    @Test
    public void groupOpensItsSongsAndPlaysThatGroup() throws Exception {
        DataHolder data = DataHolder.instance;
        String jazz = new File(music, "Jazz").getAbsolutePath();
        // page, group (also the list's header), song, the type and name ListFile looks the queue up by
        Object[][] cases = {
                {2, "One", "delta", 3, "One", data.getListMusicByAlbum().get("One")},
                {3, "Bob", "Gamma", 2, "Bob", data.getListMusicByArtist().get("Bob")},
                {4, "Jazz", "delta", 1, jazz, data.getListMusicByFolder().get(jazz)},
        };
        // The album, artist and folder cases record types 3, 2 and 1. A folder is recorded by its
        // absolute path, although its row shows only Jazz.
        for (Object[] c : cases) {
            pager.setCurrentItem((Integer) c[0]);
            // with a second file listener one list still opens
            ((ViewPagerListItemAdapter) pager.getAdapter()).getListView().get((Integer) c[0]).addOnClickFile((d, t, n) -> { });
            RecyclerView groups = page((Integer) c[0]);
            // Group rows appear once the page has loaded, and polling the names waits for that.
            TestHost.idleUntil(() -> names(groups).contains(c[1]));
            row(groups, (String) c[1]).performClick();
            assertTrue(home() instanceof ListMusicFragment);

            RecyclerView songs = main.findViewById(R.id.fragment_list_music_rcView);
            // Each sample group holds two songs; the header is not counted because it has no
            // fileName.
            TestHost.idleUntil(() -> names(songs).size() == 2);
            // Child 0 is the header, a TextView that holds the group's name.
            assertEquals(c[1], ((TextView) songs.getChildAt(0)).getText().toString());
            row(songs, (String) c[2]).performClick();

            @SuppressWarnings("unchecked") List<AudioData> group = (List<AudioData>) c[5];
            assertPlaying(song((String) c[2]), group);
            assertRecorded((Integer) c[3], (String) c[4], song((String) c[2]));

            // Back returns to the home list, so the next case starts from the pager.
            main.onBackPressed();
            TestHost.idleUntil(() -> home() instanceof ListFile);
            assertTrue(home() instanceof ListFile);
        }
    }

    @Test
    public void searchNarrowsThePageAndEmptyTextRestoresIt() throws Exception {
        RecyclerView library = page(0);
        EditText search = main.findViewById(R.id.home_actionbar_etSearch);
        search.setText("  GAM");
        // Leading spaces and upper case still match Gamma, so the query is trimmed and compared
        // without regard to case.
        shows(library, "Gamma");
        search.setText("");
        shows(library, "alpha", "Beta", "delta", "Gamma");

        // the Folder page matches folder names, not paths
        pager.setCurrentItem(4);
        RecyclerView folders = page(4);
        search.setText("ja");
        shows(folders, "Jazz");
        search.setText("");
        shows(folders, "Jazz", "Rock");
    }

    @Test
    public void menuButtonOpensTheDrawerWithTheSettings() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.activity_main2_drawer_layout);
        TestHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.drawerSettingHolder) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.drawerSettingHolder) instanceof SettingFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Robolectric draws no frames; computeScroll is the frame's step of the drawer's slide
        main.findViewById(R.id.home_actionbar_ivMenu).performClick();
        // slid comes first in the chain on every poll, so each poll moves the drawer one step
        // until it is open.
        TestHost.idleUntil(() -> slid(drawer) && drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.home_actionbar_ivMenu).performClick();
        // isDrawerVisible turning false means the drawer has fully slid off, not merely started
        // closing.
        TestHost.idleUntil(() -> slid(drawer) && !drawer.isDrawerVisible(GravityCompat.START));
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    private static boolean slid(DrawerLayout drawer) {
        drawer.computeScroll();
        // Always true; only its side effect matters.
        return true;
    }

    private Fragment home() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameHolder);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.home_actionbar_tvTitle)).getText().toString();
    }

    private RecyclerView page(int index) {
        return ((ViewPagerListItemAdapter) pager.getAdapter()).getListView().get(index).findViewById(R.id.listAudioFile);
    }

    /** The shown rows by song or group name, in order; a group list's header has no name row. */
    private static Map<String, View> rows(RecyclerView list) {
        // LinkedHashMap keeps the on-screen order; a repeated name would keep its first position
        // but point at the later row.
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.fileName);
            if (name != null) {
                rows.put(name.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> names(RecyclerView list) {
        // A copy of the keys, so comparing it with a List goes by element order.
        return new ArrayList<>(rows(list).keySet());
    }

    private static void shows(RecyclerView list, String... names) throws InterruptedException {
        // Waits for the exact names and then asserts, so a time-out reports the shown names
        // against the expected ones.
        TestHost.idleUntil(() -> names(list).equals(Arrays.asList(names)));
        assertEquals(Arrays.asList(names), names(list));
    }

    private static View row(RecyclerView list, String name) {
        // Returns null when the name is not shown, which makes the caller's performClick fail.
        return rows(list).get(name);
    }

    private static AudioData song(String name) {
        return DataHolder.instance.getListMusicByName().get(name).get(0);
    }

    private void assertPlaying(AudioData song, List<AudioData> queue) throws Exception {
        // Playback may start after the click returns, so this waits for isPlaying before checking
        // the id and the queue.
        TestHost.idleUntil(service::isPlaying);
        assertTrue(service.isPlaying());
        assertEquals(song.getId(), service.getAudioId());
        assertArrayEquals(queue.stream().mapToLong(AudioData::getId).toArray(), service.getQueue());
    }

    private static void assertRecorded(long type, String name, AudioData song) {
        Setting setting = Setting.getInstance(null);
        // The recorded type and name are what a later start uses to rebuild the queue, as
        // MainActivityTest shows.
        assertEquals(type, setting.getCurrentFolderType());
        assertEquals(name, setting.getCurrentFolderName());
        assertEquals(song.getId(), setting.getCurrentSong());
    }
}
