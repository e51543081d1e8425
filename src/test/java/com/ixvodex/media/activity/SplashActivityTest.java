/*
 * Robolectric tests of SplashActivity. On first launch it shows the policy text, a one-link policy
 * line and a start button, and waits for the tap. On later launches it hides them and opens
 * MainActivity by itself after a delay of between 1.1 and 1.3 seconds, unless it was destroyed
 * first. assertOpensMain checks both the started component and that the splash is finishing.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ixvodex.media.manager.Settings;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash screen's two paths, first launch and later launches. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchShowsPolicyAndStartOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView policy = splash.findViewById(R.id.tvPolicy);
        TextView link = splash.findViewById(R.id.tvPolicyLink);
        TextView start = splash.findViewById(R.id.activity_splash_tvStart);
        assertEquals(View.VISIBLE, policy.getVisibility());
        assertEquals(splash.getString(R.string.policy), policy.getText().toString());
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(splash.getString(R.string.policyLink), link.getText().toString());
        // There must be exactly one URLSpan over the link text, and it must point at a web
        // address.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertTrue(spans[0].getURL().startsWith("http"));
        assertEquals(View.VISIBLE, start.getVisibility());
        // On first launch, no activity starts until the start button is tapped.
        assertNull(shadowOf(splash).getNextStartedActivity());

        start.performClick();

        // The tap clears the first-show flag, so the next launch takes the delayed path.
        assertFalse(Settings.isFirstShowPolicy());
        assertOpensMain(splash);
    }

    @Test
    public void laterLaunchForwardsToMainAfterDelay() {
        // Called before building, so the activity takes the later-launch path.
        Settings.checkFirstShowPolicy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_tvStart).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.tvPolicy).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 200 ms, 1.3 seconds in all, gets past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertOpensMain(splash);
    }

    @Test
    public void laterLaunchLeftDuringTheDelayOpensNothing() {
        Settings.checkFirstShowPolicy();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // the user presses back before the delay is over
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Even after the full delay, a destroyed splash starts nothing.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    private static void assertOpensMain(SplashActivity splash) {
        // getNextStartedActivity takes the intent off the shadow's list, so a second call returns
        // the next intent, or null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
