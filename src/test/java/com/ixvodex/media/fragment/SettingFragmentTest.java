/*
 * Checks the settings drawer of MainActivity against both the in-process Setting model and its
 * saved database row. Each test first installs a fresh app host over generated songs, then starts
 * MainActivity and waits until the SettingFragment is in its drawer holder. The switch test
 * toggles two switches, waits for the saved row, reinstalls the host so cached models are dropped,
 * and starts again to prove the values come back from storage. The intent test taps Rate, Share
 * and Upgrade in turn and reads back each started activity in the same order.
 */
package com.ixvodex.media.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.host.TestHost;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.setting.model.Setting;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings in MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File music;

    @Before
    public void setUp() throws Exception {
        // A new temporary folder per test keeps each test's songs and album art apart from the
        // others'.
        music = TestHost.sampleMusic(tmp.newFolder("music"));
        TestHost.install(music, tmp.newFolder("art"));
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the drawer's fragment is attached, so the switches looked up
        // afterwards would be missing without this wait.
        TestHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.drawerSettingHolder) instanceof SettingFragment);
        return main;
    }

    @Test
    public void switchesSaveAndTakeEffect() throws Exception {
        MainActivity main = start();
        CompoundButton screenOn = main.findViewById(R.id.swAlwayOnScreen);
        CompoundButton pauseHeadset = main.findViewById(R.id.swPauseHeadset);
        // These are the defaults on a fresh install: screen-on starts off and headset pause starts
        // on.
        assertFalse(screenOn.isChecked());
        assertTrue(pauseHeadset.isChecked());

        screenOn.performClick();
        pauseHeadset.performClick();
        // The cached model already holds both toggled values when performClick returns, while the
        // database row may still lag behind.
        Setting setting = Setting.getInstance(null);
        assertTrue(setting.getAlwaysScreenOn());
        assertFalse(setting.getPausePauseWhenHeadsetPlugOut());
        assertTrue(main.findViewById(R.id.mainFrameHolder).getKeepScreenOn());

        // a new start reads both back and applies the screen flag again
        TestHost.idleUntil(() -> saved(main).getAlwaysScreenOn() && !saved(main).getPausePauseWhenHeadsetPlugOut());
        // Reinstalling clears the models' process caches, so the next start must load its values
        // from storage. The folder is named art2 because TemporaryFolder.newFolder fails on a name
        // that already exists.
        TestHost.install(music, tmp.newFolder("art2"));
        MainActivity again = start();
        assertTrue(again.findViewById(R.id.mainFrameHolder).getKeepScreenOn());
        assertTrue(((CompoundButton) again.findViewById(R.id.swAlwayOnScreen)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.swPauseHeadset)).isChecked());

        ((CompoundButton) again.findViewById(R.id.swAlwayOnScreen)).performClick();
        assertFalse(again.findViewById(R.id.mainFrameHolder).getKeepScreenOn());
        assertFalse(Setting.getInstance(null).getAlwaysScreenOn());
    }

    /**
     * Polled from inside a BooleanSupplier, which cannot throw checked exceptions, so any failure
     * is rethrown unchecked as an AssertionError.
     */
    private static Setting saved(MainActivity main) {
        try {
            return TestHost.onWorker(() -> main.appDatabase.settingDao().get(1));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rateShareAndUpgradeStartTheirIntents() throws Exception {
        MainActivity main = start();
        String pkg = main.getPackageName();

        main.findViewById(R.id.btnRate).performClick();
        // getNextStartedActivity removes intents from a queue in start order, so each check must
        // follow its own click.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + pkg), rate.getData());

        main.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps the real send intent, and its text ends with the app's package
        // name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(pkg));

        main.findViewById(R.id.btnUpgrade).performClick();
        assertEquals(new ComponentName(main, InAppBillingActivity.class), shadowOf(main).getNextStartedActivity().getComponent());
    }
}
