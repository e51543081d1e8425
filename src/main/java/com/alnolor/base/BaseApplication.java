/*
 * AppPrefs.init receives the application first; then one BaseTypeface set is built and kept in a
 * public field that activities reach through getApplication().
 */
package com.alnolor.base;

import android.app.Application;

import com.alnolor.base.b.AppPrefs;

/** The app's Application: readies the preferences and the shared typefaces before any screen. */
public class BaseApplication extends Application {
    public BaseTypeface baseTypeface;

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs.init(this);
        baseTypeface = new BaseTypeface();
    }
}
