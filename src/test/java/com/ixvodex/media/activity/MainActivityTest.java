/*
 * Robolectric tests of MainActivity's start-up: the storage-permission flow, and restoring the
 * last played list on a fresh start. Before every test, setUp writes sample music into a temporary
 * folder and installs it through TestHost. The answer helper stands in for the system permission
 * dialog. The saved helper polls the database, so the restore test restarts only once the choice
 * has been written.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.ixvodex.media.fragment.ListFile;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File music;

    @Before
    public void setUp() throws Exception {
        music = TestHost.sampleMusic(tmp.newFolder("Music"));
        TestHost.install(music, tmp.newFolder("art"));
    }

    private MainActivity start() throws Exception {
        return TestHost.startHome();
    }

    @Test
    public void storageDeniedAsksAgainAndGrantedLoadsTheLibrary() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Building the activity while storage is denied makes it request the permission at once,
        // with request code 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, first.requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // denied, and the system may ask again: the app asks again
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        answer(main, storage, PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();
        // While storage is refused, the progress bar stays up and no playback service is bound.
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main2_pb).getVisibility());
        assertNull(main.getMService());
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(1, again.requestCode);

        // denied for good ("don't ask again"): a new request would be refused at once, so none is made
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        answer(main, storage, PackageManager.PERMISSION_DENIED);
        // assertSame shows that no new request object was recorded after the permanent denial.
        assertSame(again, shadowOf(main).getLastRequestedPermission());

        answer(main, storage, PackageManager.PERMISSION_GRANTED);
        // Granting loads the library: the home list fragment takes the main frame, the spinner
        // goes away, and the four sample songs are indexed by id.
        TestHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.mainFrameHolder) instanceof ListFile);
        assertEquals(View.GONE, main.findViewById(R.id.activity_main2_pb).getVisibility());
        assertEquals(4, DataHolder.instance.getListMusicById().size());
    }

    private static boolean saved(MainActivity main, long song) {
        try {
            // The settings row is read on a worker, off the main thread. Any exception counts as
            // not saved, so idleUntil keeps polling.
            return TestHost.onWorker(() -> main.appDatabase.settingDao().get(1).getCurrentSong()) == song;
        } catch (Exception e) {
            return false;
        }
    }

    /** As the system's permission dialog answers: the request is over, then the result arrives. */
    private static void answer(MainActivity main, String[] permissions, int result) {
        // Activity refuses a new requestPermissions call while this private flag is set, so
        // clearing it lets the activity ask again.
        ReflectionHelpers.setField(android.app.Activity.class, main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(1, permissions, new int[] {result});
    }

    @Test
    public void aNewStartQueuesTheLastSongInItsList() throws Exception {
        MainActivity first = start();
        List<AudioData> albumOne = DataHolder.instance.getListMusicByAlbum().get("One");
        AudioData delta = DataHolder.instance.getListMusicByName().get("delta").get(0);
        Setting setting = Setting.getInstance(null);
        // Type 3 with the name One is what ListFileTest sees recorded after playing from album
        // One.
        setting.setCurrentFolderType(3);
        setting.setCurrentFolderName("One");
        setting.setCurrentSong(delta.getId());
        // Waits until the chosen song is in the database, so that the second start can read it.
        TestHost.idleUntil(() -> saved(first, delta.getId()));

        // A second install and start stand for relaunching the app over the same music.
        TestHost.install(music, tmp.newFolder("art2"));
        MainActivity main = start();
        TestHost.idleUntil(() -> main.getMService() != null);
        IMediaPlaybackService service = main.getMService();
        List<Long> ids = new ArrayList<>();
        for (AudioData song : albumOne) {
            ids.add(song.getId());
        }
        assertEquals(delta.getId(), service.getAudioId());
        // The queue must be album One's songs in their DataHolder order, with delta current and
        // playback paused.
        assertArrayEquals(ids.stream().mapToLong(Long::longValue).toArray(), service.getQueue());
        assertFalse(service.isPlaying());
    }
}
