/*
 * Startup screen with two paths chosen by Settings.isFirstShowPolicy. On the first path it shows a
 * start button, policy text and a tappable link, and the start tap calls
 * Settings.checkFirstShowPolicy and opens MainActivity. Otherwise it opens MainActivity after a
 * short delay. Both paths finish the splash after starting MainActivity.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.alnolor.base.a.BaseActivity;
import com.musicplayer.bassbooster.mp3player.music2018.R;
import com.ixvodex.media.manager.Settings;

public class SplashActivity extends BaseActivity {
    private TextView tvStart, tvPolicy, tvLink;
    /**
     * Created on the main thread, so runnables posted through it run on the UI thread, and
     * onDestroy can cancel them.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        tvStart = (TextView) findViewById(R.id.activity_splash_tvStart);
        tvPolicy = (TextView) findViewById(R.id.tvPolicy);
        tvLink = (TextView) findViewById(R.id.tvPolicyLink);
        tvStart.setTypeface(baseApplication.baseTypeface.getRegular());
        tvPolicy.setTypeface(baseApplication.baseTypeface.getItalic());
        tvLink.setTypeface(baseApplication.baseTypeface.getRegular());

        if (Settings.isFirstShowPolicy()) {
            tvStart.setVisibility(View.VISIBLE);
            tvPolicy.setVisibility(View.VISIBLE);
            tvLink.setVisibility(View.VISIBLE);
            SpannableString str = new SpannableString(getString(R.string.policyLink));
            // The span covers the whole string, so all of it is the link. LinkMovementMethod below
            // is what makes taps on it open the URL.
            str.setSpan(new URLSpan("http://sdk.policy-host.example/android/apps/policy/apps.php?id=4"), 0, str.length(), 0);
            tvLink.setMovementMethod(LinkMovementMethod.getInstance());
            tvLink.setText(str);
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings.checkFirstShowPolicy is called only from this click, before
                    // MainActivity is started.
                    Settings.checkFirstShowPolicy();
                    startActivity(new Intent(baseActivity, MainActivity.class));
                    finish();
                }
            });
        } else {
            // Waits 1200 ms before opening MainActivity, unless the splash is destroyed first.
            // finish() then removes the splash from the back stack, so back does not return to it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(baseActivity, MainActivity.class));
                    finish();
                }
            }, 1200);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending post, so the delayed start cannot open MainActivity
        // after the splash is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
