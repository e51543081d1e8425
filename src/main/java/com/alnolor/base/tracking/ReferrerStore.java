/*
 * Reads and writes strings by key in a private preferences file, and getValue returns null for a
 * missing key.
 */
package com.alnolor.base.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Uses the "global_lib" preferences file, separate from the default file used by AppPrefs.
 */
public class ReferrerStore {
    public static String getValue(Context context, String key) {
        return context.getSharedPreferences("global_lib", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * An empty or null value removes the key instead of being stored, so a later getValue returns
     * null, not "".
     */
    public static void setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("global_lib", Context.MODE_PRIVATE).edit();
        if (!TextUtils.isEmpty(value)) {
            editor.putString(key, value);
            editor.apply();
            return;
        }
        editor.remove(key);
        editor.apply();
    }
}
