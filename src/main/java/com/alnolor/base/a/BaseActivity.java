/*
 * Subclasses read baseActivity and baseApplication rather than calling this or getApplication()
 * themselves. The cast requires the application class to be BaseApplication or a subclass;
 * otherwise onCreate throws ClassCastException.
 */
package com.alnolor.base.a;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alnolor.base.BaseApplication;

/**
 * Base activity of the app. baseActivity and baseApplication are set before super.onCreate, so
 * they are ready for everything that runs from onCreate on.
 */
public class BaseActivity extends AppCompatActivity {
    protected Activity baseActivity;
    protected BaseApplication baseApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseActivity = this;
        baseApplication = (BaseApplication) getApplication();
        super.onCreate(savedInstanceState);
    }
}
