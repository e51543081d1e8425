/*
 * Opens the player screen from the home bottom bar, then works the Equalizer tab, the preset
 * picker and the Bass tab. After each step it reads the bands of the service's Equalizer through
 * TestHost.equalizerLevels. Seek bar progress is turned into dB with the offsets the tests use, 15
 * for an EQ band and 20 for bass, then times 100 to compare with millibels. The preset test
 * follows the full round trip: Select starts EqSelectActivity for a result, the test builds that
 * activity from the captured intent, adds and picks a preset, and hands the result back to
 * MainActivity. Saves to the database are read back on a worker and polled with idleUntil.
 */
package com.ixvodex.media.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvodex.media.activity.EqSelectActivity;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.fragment.PlayerFragment;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.bassbooster.mp3player.music2018.R;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The player's Equalizer and Bass tabs and the preset list, seen on the service player's
 * Equalizer. Robolectric's has 5 bands (60 Hz .. 14 kHz): band 0 takes the 60 Hz gain plus bass,
 * band 4 the 16 kHz gain plus treble; levels are in millibels.
 */
@RunWith(RobolectricTestRunner.class)
public class EqTabSettingTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private MediaPlaybackService service;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // install returns the service whose Equalizer levels() reads.
        service = TestHost.install(TestHost.sampleMusic(tmp.newFolder("music")), tmp.newFolder("art"));
        main = TestHost.startHome();
        main.findViewById(R.id.home_bottom_bar_player).performClick();
        // The switch to PlayerFragment happens on the looper, so the test idles until the fragment
        // is in place.
        TestHost.idleUntil(() -> screen() instanceof PlayerFragment);
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameHolder);
    }

    private void openTab(int index) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tabLayout2)).getTabAt(index).select();
        // With a condition that always holds, idleUntil only runs the work the tab selection
        // queued.
        TestHost.idleUntil(() -> true);
    }

    private short[] levels() throws Exception {
        return TestHost.equalizerLevels(service);
    }

    @Test
    public void bandsAndPickedPresetReachThePlayer() throws Exception {
        openTab(1);
        EqTabSetting tab = ((PlayerFragment) screen()).getEqTabSetting();
        // Turns EQ on; the Setting flag follows at once.
        tab.findViewById(R.id.eq_tab_setting_swEnable).performClick();
        assertTrue(Setting.getInstance(null).getEqEnable());
        SeekBar sb60 = tab.findViewById(R.id.eq_tab_setting_sb60);
        // One DPAD_RIGHT step raises the bar; progress 15 is 0 dB, so for example progress 16
        // gives 1 dB and band 0 at 100 mB.
        sb60.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int db = sb60.getProgress() - 15;
        assertTrue(db > 0);
        // Only band 0 moves; the other four stay at 0.
        assertArrayEquals(new short[] {(short) (db * 100), 0, 0, 0, 0}, levels());
        // saved into the shown preset, Normal (id 1)
        TestHost.idleUntil(() -> savedEq60(1) == db);
        assertEquals(db, savedEq60(1), 0);

        tab.findViewById(R.id.eq_tab_setting_tvSelect).performClick();
        // Robolectric does not launch the activity; the request is captured so the test can build
        // it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EqSelectActivity.class.getName(), request.intent.getComponent().getClassName());
        EqSelectActivity select = Robolectric.buildActivity(EqSelectActivity.class, request.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.activity_select_eq_rcView);
        View panel = select.findViewById(R.id.favorite_view_rlAdd);
        select.findViewById(R.id.activity_select_eq_ivAdd).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // an empty name: a toast, the panel stays and nothing is added
        select.findViewById(R.id.favorite_view_rlAdd_tvOk).performClick();
        assertEquals(select.getString(R.string.play_list_add_et_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) select.findViewById(R.id.favorite_view_rlAdd_et)).setText("Rock");
        select.findViewById(R.id.favorite_view_rlAdd_tvOk).performClick();
        // Waits for two rows: the existing Normal and the new Rock.
        TestHost.idleUntil(() -> list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Normal", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Rock", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, panel.getVisibility());

        // Tapping a row finishes the activity with result code 11 and the preset's id under "id".
        list.getChildAt(1).performClick();
        assertTrue(select.isFinishing());
        assertEquals(11, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        long rock = result.getLongExtra("id", -1);
        // Normal has id 1, so a larger id is the new preset.
        assertTrue(rock > 1);

        // Delivers the result to MainActivity as the system would after the picker finishes.
        shadowOf(main).receiveResult(request.intent, 11, result);
        TestHost.idleUntil(() -> true);
        assertEquals(rock, Setting.getInstance(null).getEqPreset());
        assertEquals("Rock", ((TextView) tab.findViewById(R.id.eq_tab_setting_tvName)).getText().toString());
        // The new preset starts flat: the 60 Hz bar is back at 15 (0 dB) and all five bands read
        // 0.
        assertEquals(15, sb60.getProgress());
        assertArrayEquals(new short[5], levels());
    }

    /**
     * Reads the Normal preset's stored eq60 on a worker; a failure is rethrown unchecked so the
     * method can be called inside a lambda.
     */
    private double savedEq60(long id) {
        try {
            return TestHost.onWorker(() -> main.appDatabase.eqSettingDao().getById(id).eq60);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void boosterSendsSavedGainsWhileOnAndZeroWhenOff() throws Exception {
        Setting setting = Setting.getInstance(null);
        // Saved before the tab opens: bass +6 dB and treble -4 dB.
        setting.setBassGain(6);
        setting.setTrebleGain(-4);
        openTab(2);
        View onOff = main.findViewById(R.id.boosterSwitch);
        GainSeekBar bass = main.findViewById(R.id.bassGain);
        // The gain bar stays disabled while the booster is off.
        assertFalse(bass.isEnabled());

        onOff.performClick();
        // The booster state is kept in reserveField1: 1 on, 0 off.
        assertEquals(1, setting.getReserveField1());
        assertEquals("On", ((TextView) main.findViewById(R.id.booster_setting_on_off)).getText().toString());
        // Bass reaches band 0 as 600 mB and treble band 4 as -400 mB.
        assertArrayEquals(new short[] {600, 0, 0, 0, -400}, levels());

        // A touch at three quarters of the width moves the bar there; progress 20 is 0 dB, so the
        // new gain must be above the saved 6.
        bass.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bass.getWidth() * 0.75f, bass.getHeight() / 2f, 0));
        int gain = bass.getProgress() - 20;
        assertTrue(gain > 6);
        assertEquals(gain, setting.getBassGain());
        assertArrayEquals(new short[] {(short) (gain * 100), 0, 0, 0, -400}, levels());

        // Turning the booster off zeroes every band but keeps the saved bass gain.
        onOff.performClick();
        assertEquals(0, setting.getReserveField1());
        assertFalse(bass.isEnabled());
        assertArrayEquals(new short[5], levels());
        assertEquals(gain, setting.getBassGain());
    }
}
