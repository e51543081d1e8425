/*
 * Works the Playlist page of the home pager, page 1: its grid of tiles, the song list a tile
 * opens, and the add-to-playlist dialog of a group list on page 2. setUp waits until the grid
 * shows its three starting tiles. newPlaylist saves a playlist with songs, addPlaylist creates one
 * through the add tile's dialog, and open taps a tile and returns the list it shows. assertOpened
 * checks what the service and Setting hold after a song is tapped. Tiles and rows are looked up
 * only after idling, because the RecyclerViews bind them on the looper.
 */
package com.ixvodex.media.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.fragment.ListMusicFragment;
import com.ixvodex.media.fragment.ViewPagerListItemAdapter;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.PlaylistDao;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Playlist page and the add-to-playlist dialog of a group list. */
@RunWith(RobolectricTestRunner.class)
public class ListFavoriteViewTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private ViewPager pager;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestHost.install(TestHost.sampleMusic(tmp.newFolder("Music")), tmp.newFolder("art"));
        main = TestHost.startHome();
        pager = main.findViewById(R.id.viewPagerListItem);
        // Switches to page 1 without animation so it is current at once.
        pager.setCurrentItem(1, false);
        grid = page(1).findViewById(R.id.favorite_view_rcGrid);
        // the Favorite entry, the Favorite playlist (id 1) and the add item
        TestHost.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void addItemCreatesANamedPlaylistAndRefusesAnEmptyName() throws Exception {
        // An empty name shows a toast and adds no tile.
        addPlaylist("");
        assertEquals(main.getString(R.string.play_list_add_et_null), ShadowToast.getTextOfLatestToast());
        assertEquals(3, grid.getAdapter().getItemCount());

        addPlaylist("Road");
        // The new tile goes in before the add tile, at index 2.
        TestHost.idleUntil(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("Road", tileName(2));
        // rows that held the add item show their card again, as the layout gives it
        for (int i = 0; i < 3; i++) {
            CardView card = tile(i).findViewById(R.id.folderItemCard);
            assertTrue(card.getCardElevation() > 0);
            assertEquals(main.getResources().getColor(R.color.card_light), card.getCardBackgroundColor().getDefaultColor());
        }

        // a search that leaves only the add item: its tap still asks for a name
        ((EditText) main.findViewById(R.id.home_actionbar_etSearch)).setText("xyz");
        TestHost.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        tile(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The song list stays hidden, since tapping the add tile opens no list.
        assertEquals(View.GONE, page(1).findViewById(R.id.favorite_view_rcList).getVisibility());
    }

    @Test
    public void openedPlaylistPlaysWithTypeZeroAndItsIdAndBackReturnsToTheGrid() throws Exception {
        AudioData gamma = song("Gamma");
        AudioData beta = song("Beta");
        // Road holds gamma and then beta, in that order.
        Playlist road = newPlaylist("Road", gamma, beta);
        // A liked entry for delta, saved through the Favorite singleton and its own update.
        Favorite liked = new Favorite(song("delta").getId(), 1, 1f, new Date(), "");
        TestHost.onWorker(() -> {
            Favorite.getInstance(main.getAppDatabase().favoriteDao()).add(liked);
            liked.update(main.getAppDatabase());
            return null;
        });
        ((ListFavoriteView) page(1)).notifyData();
        // Four tiles now: the Favorite entry, the Favorite playlist, Road and the add tile.
        TestHost.idleUntil(() -> grid.getAdapter().getItemCount() == 4);
        // rows bound again watch the playlist once
        ((ListFavoriteView) page(1)).notifyData();
        shadowOf(Looper.getMainLooper()).idle();
        // Binding the rows a second time leaves Road with one observer, not two.
        assertEquals(1, road.countObservers());

        RecyclerView songs = open(2);
        assertEquals(2, songs.getAdapter().getItemCount());
        row(songs, 1).performClick();
        // Tapping row 1 plays Road from beta, with the folder name set to Road's id as text.
        assertOpened(new long[] {gamma.getId(), beta.getId()}, beta, String.valueOf(road.id));
        // the option button removes the song from the playlist
        row(songs, 0).findViewById(R.id.btnFileOption).performClick();
        assertEquals(String.valueOf(beta.getId()), road.list);
        assertEquals(1, songs.getAdapter().getItemCount());

        // Back closes the song list and returns to the grid, without finishing the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, songs.getVisibility());

        songs = open(0);
        assertEquals(1, songs.getAdapter().getItemCount());
        row(songs, 0).performClick();
        // The Favorite entry queues liked.id with delta current and records "$$$" as the folder
        // name.
        assertOpened(new long[] {liked.id}, song("delta"), "$$$");
    }

    @Test
    public void addToPlaylistDialogOfAGroupRowAddsTheSong() throws Exception {
        Playlist road = newPlaylist("Road");
        // Page 2 lists groups; tapping the first opens ListMusicFragment.
        pager.setCurrentItem(2, false);
        RecyclerView groups = page(2).findViewById(R.id.listAudioFile);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainFrameHolder) instanceof ListMusicFragment);
        RecyclerView list = main.findViewById(R.id.fragment_list_music_rcView);
        TestHost.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        ListAudioFileItemHolderAll row = (ListAudioFileItemHolderAll) list.findViewHolderForAdapterPosition(1);
        row.itemView.findViewById(R.id.btnFileOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its empty tag.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        View root = dialog.getView().getRootView();
        ListView choices = dialog.getView().findViewById(R.id.listPopupPlaylist);
        // Picks the second choice, Road.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Road was created empty, so its list now holds only that row's song id.
        assertEquals(String.valueOf(row.getValue().getId()), road.list);
        // The snackbar is shown in the dialog's window, so it is found from the dialog's root
        // view.
        TextView snackbar = root.findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.addintoplaylistsuccess), snackbar.getText().toString());
    }

    private FolderView page(int index) {
        return ((ViewPagerListItemAdapter) pager.getAdapter()).getListView().get(index);
    }

    private AudioData song(String name) {
        return DataHolder.instance.getListMusicByName().get(name).get(0);
    }

    /** A saved playlist with these songs, as the add item and add-to-playlist make one. */
    private Playlist newPlaylist(String name, AudioData... songs) throws Exception {
        PlaylistDao dao = main.getAppDatabase().playlistDao();
        Playlist playlist = new Playlist(name, "", new Date(), new Date(), dao);
        // Inserted on a worker; the returned row id is kept on the playlist.
        playlist.id = TestHost.onWorker(() -> dao.insert(playlist));
        Playlist.getInstance(null).add(playlist);
        for (AudioData song : songs) {
            // Songs are appended by id in the order given.
            playlist.append(song.getId());
        }
        return playlist;
    }

    private void addPlaylist(String name) throws Exception {
        tile(grid.getAdapter().getItemCount() - 1).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(R.id.custom)).getChildAt(0)).setText(name);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tile(int position) throws Exception {
        // Waits until the tile at that position is bound.
        TestHost.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String tileName(int position) throws Exception {
        return ((TextView) tile(position).findViewById(R.id.folderName)).getText().toString();
    }

    private RecyclerView open(int position) throws Exception {
        tile(position).performClick();
        // The song list opens on the same page, and must be visible after the tap.
        RecyclerView songs = page(1).findViewById(R.id.favorite_view_rcList);
        assertEquals(View.VISIBLE, songs.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        return songs;
    }

    private static View row(RecyclerView songs, int position) {
        return songs.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The service holds the list at the tapped song, and Setting records type 0, folder and song. */
    private void assertOpened(long[] queue, AudioData song, String folder) throws Exception {
        // The service's queue and current song must match the opened list and the tapped row.
        assertArrayEquals(queue, main.getMService().getQueue());
        assertEquals(song.getId(), main.getMService().getAudioId());
        Setting setting = Setting.getInstance(null);
        assertEquals(0L, setting.getCurrentFolderType());
        assertEquals(folder, setting.getCurrentFolderName());
        assertEquals(song.getId(), setting.getCurrentSong());
    }
}
