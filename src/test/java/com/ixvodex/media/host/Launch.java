/*
 * Walks through the app the way a user would and records each screen, as a manual tool rather than
 * an assertion test. The songs come from -Dmusic.dir when it is set and non-empty, or else from
 * songs generated under target. The run starts SplashActivity, taps Start, feeds the resulting
 * intent into MainActivity, plays the first Library row, and opens the player and then the queue.
 * Before each capture it waits for the screen's condition, then show prints the visible text and
 * writes a PNG of the window.
 */
package com.ixvodex.media.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.fragment.CurrentPlaylistFragment;
import com.ixvodex.media.fragment.ListFile;
import com.ixvodex.media.fragment.PlayerFragment;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as its user does, on the folder -Dmusic.dir (or generated songs): splash, Start,
 * the home screen, the player and the queue. Prints each screen's text and saves it as a PNG under
 * target/screens. Run it as README says; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class Launch {

    /**
     * The path is relative to the working directory, and each run overwrites the PNGs of the same
     * names.
     */
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        // An empty property counts as unset and falls back to generated songs.
        String dir = System.getProperty("music.dir");
        File music = dir != null && !dir.isEmpty() ? new File(dir) : TestHost.sampleMusic(new File("target/sample-music"));
        TestHost.install(music, new File("target/album-art"));
        // frames follow the clock, as on a device; else each frame moves the clock on, and the
        // endlessly turning art of the home and player screens runs playback on within one idle
        ShadowChoreographer.setPaused(true);
        screens.mkdirs();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The decor view must have a nonzero size first, because show sizes its bitmap from it and
        // Bitmap.createBitmap rejects a width or height of zero.
        TestHost.idleUntil(() -> splash.getWindow().getDecorView().getWidth() > 0);
        show(splash, "1-splash");
        splash.findViewById(R.id.activity_splash_tvStart).performClick();
        // The intent Start fired carries over into MainActivity, so the home screen is built
        // exactly as the splash launches it.
        Intent next = shadowOf(splash).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestHost.idleUntil(() -> TestHost.screen(main) instanceof ListFile && main.findViewById(R.id.listAudioFile) != null
                && ((RecyclerView) main.findViewById(R.id.listAudioFile)).getChildCount() > 0);
        show(main, "2-home");

        // Row 0 is the first child of the Library list, and the call waits until the service
        // reports playing.
        TestHost.playLibraryRow(main, 0);
        main.findViewById(R.id.home_bottom_bar_player).performClick();
        TestHost.idleUntil(() -> TestHost.screen(main) instanceof PlayerFragment
                && main.findViewById(R.id.imgAlbum) != null);
        show(main, "3-player");

        main.findViewById(R.id.btnQueue).performClick();
        TestHost.idleUntil(() -> TestHost.screen(main) instanceof CurrentPlaylistFragment
                && ((RecyclerView) main.findViewById(R.id.listMusicFile)).getChildCount() > 0);
        show(main, "4-queue");
    }

    /**
     * Prints first and draws second, so the text is captured even if drawing fails. The root is
     * measured at its current size, and no layout call follows, before it is drawn into an
     * ARGB_8888 bitmap.
     */
    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + text);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // The quality value of 100 has no effect, since PNG output is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first in child order, so lines appear in view-tree order. A view that is not VISIBLE
     * hides its whole subtree, and TextViews with empty text are skipped.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
