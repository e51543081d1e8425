/*
 * Exercises the popup menu on the first row of the Library page: love, close, share, add to
 * playlist and delete. setUp starts the app the way a user would through TestHost.startHome, takes
 * page 0 of the home pager as the ListAudioView and keeps its first song. openMenu taps that row's
 * option button and returns the popup's content view, which the tests then click on. Changes saved
 * in the background are checked by polling the Favorite playlist in assertSavedFavorite. Database
 * calls go through TestHost.onWorker.
 */
package com.ixvodex.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.fragment.ViewPagerListItemAdapter;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.PlaylistDao;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "more" menu of a Library row, in the app started the user's way. */
@RunWith(RobolectricTestRunner.class)
public class LibraryMenuTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity main;
    private ListAudioView library;
    private AudioData song;

    @Before
    public void setUp() throws Exception {
        TestHost.install(TestHost.sampleMusic(tmp.newFolder("Music")), tmp.newFolder("art"));
        main = TestHost.startHome();
        ViewPager pager = main.findViewById(R.id.viewPagerListItem);
        library = (ListAudioView) ((ViewPagerListItemAdapter) pager.getAdapter()).getListView().get(0);
        // The first song in the list, which is also the row openMenu opens.
        song = library.getListAudio().get(0);
    }

    @Test
    public void loveAddsThenRemovesTheSongFromFavoriteAndCloseDismisses() throws Exception {
        View menu = openMenu();
        // The first tap adds the song to Favorite; the second tap on the same menu view removes
        // it.
        menu.findViewById(R.id.view_popup_list_library_love).performClick();
        TestHost.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.list_audio_library_popup_love_msg)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.list_audio_library_popup_love_msg)));
        // With one song, the saved list is just its id as text.
        assertSavedFavorite(String.valueOf(song.getId()));

        menu.findViewById(R.id.view_popup_list_library_love).performClick();
        TestHost.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.list_audio_library_popup_love_msg_remove)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.list_audio_library_popup_love_msg_remove)));
        // Removing the only entry leaves "".
        assertSavedFavorite("");

        menu.findViewById(R.id.view_popup_list_library_tvClose).performClick();
        assertFalse(library.getPopupWindow().isShowing());
    }

    @Test
    public void heartIsFilledOnlyWhenTheWholeIdIsAFavorite() throws Exception {
        // a liked song whose id holds this song's id, as 13 holds 3
        PlaylistDao dao = main.getAppDatabase().playlistDao();
        Playlist favorite = dao.getEntityById(1);
        // For example, id 3 gives "13", which contains "3" as text but not as a whole entry.
        favorite.list = "1" + song.getId();
        TestHost.onWorker(() -> { dao.update(favorite); return null; });
        // The heart stays outlined because no whole entry equals the song's id.
        assertEquals(R.drawable.ic_favorite_border_black_48dp, heart(openMenu()));
        library.getPopupWindow().dismiss();

        // Adds the id as a separate entry after "¥¥", which fills the heart.
        favorite.list += "¥¥" + song.getId();
        TestHost.onWorker(() -> { dao.update(favorite); return null; });
        assertEquals(R.drawable.ic_favorite_black_48dp, heart(openMenu()));
    }

    private static int heart(View menu) {
        // The drawable is identified by the resource id it was created from.
        return shadowOf(((ImageView) menu.findViewById(R.id.view_popup_list_library_love_iv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addToPlaylistAppendsToThePickedOneAndShareShowsItsToast() throws Exception {
        PlaylistDao dao = main.getAppDatabase().playlistDao();
        // Builds the Playlist singleton with the dao before Road is added to it.
        TestHost.onWorker(() -> Playlist.getInstance(dao));
        Playlist road = new Playlist("Road", "", new Date(), new Date(), dao);
        // The row id returned by insert is stored on the object.
        road.id = TestHost.onWorker(() -> dao.insert(road));
        // Road joins the in-memory list that the add dialog shows after Favorite.
        Playlist.getInstance(null).add(road);

        openMenu().findViewById(R.id.view_popup_list_library_share).performClick();
        assertEquals(main.getString(R.string.list_audio_library_popup_share_msg), ShadowToast.getTextOfLatestToast());

        // The add button is tapped on the same popup content, without opening the menu again.
        library.getPopupWindow().getContentView().findViewById(R.id.view_popup_list_library_add).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("Favorite", "Road"), Arrays.asList(
                choices.getAdapter().getItem(0).toString(), choices.getAdapter().getItem(1).toString()));
        // Position 1 is Road.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        String added = main.getString(R.string.list_audio_library_popup_add_playlist_msg) + " Road";
        TestHost.idleUntil(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(added, ShadowToast.getTextOfLatestToast());
        // Road was empty, so its list now holds only this song's id.
        assertEquals(String.valueOf(song.getId()), road.list);
        assertFalse(library.getPopupWindow().isShowing());
    }

    @Test
    public void deleteAsksThenRemovesTheSongFromMediaStoreTheFileAndTheList() throws Exception {
        RecyclerView rows = library.findViewById(R.id.listAudioFile);
        File file = new File(song.getData());

        openMenu().findViewById(R.id.view_popup_list_library_delete).performClick();
        // Delete closes the popup before asking.
        assertFalse(library.getPopupWindow().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(file.exists());
        assertEquals(4, rows.getAdapter().getItemCount());

        openMenu().findViewById(R.id.view_popup_list_library_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive answer queued before checking its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(file.exists());
        assertEquals(3, rows.getAdapter().getItemCount());
        assertFalse(library.getListAudio().contains(song));
        // The song's MediaStore row is gone: a query by its id returns no rows.
        try (Cursor row = main.getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()), null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
    }

    /** Taps the option button of the Library's first row and returns the menu shown. */
    private View openMenu() throws Exception {
        RecyclerView rows = library.findViewById(R.id.listAudioFile);
        // Waits until the first row is bound before tapping its option button.
        TestHost.idleUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnFileOption).performClick();
        // The popup is shown through the looper, so it is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(library.getPopupWindow().isShowing());
        return library.getPopupWindow().getContentView();
    }

    /** The Favorite playlist (id 1) as saved in the database, once the background save is done. */
    private void assertSavedFavorite(String expected) throws Exception {
        PlaylistDao dao = main.getAppDatabase().playlistDao();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 s; the final assertion reports the last value read.
        String saved = TestHost.onWorker(dao::getListFavorite);
        while (!expected.equals(saved) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            saved = TestHost.onWorker(dao::getListFavorite);
        }
        assertEquals(expected, saved);
    }
}
