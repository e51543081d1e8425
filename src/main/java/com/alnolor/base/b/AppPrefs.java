/*
 * Wraps the app's default SharedPreferences in static helpers, with a shared pref and editor that
 * init fills in. Before init runs, the put helpers drop their value and the get helpers hand back
 * the caller's default. Fixed keys hold timestamps and a lazily written install date. A key prefix
 * gives one boolean purchase flag per SKU, and event flags use the caller's string directly as the
 * key. Each put applies right away, so there is no batching between calls.
 */
package com.alnolor.base.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class AppPrefs {
    /**
     * Both fields stay null until init runs, and the put and get helpers test them before use.
     */
    public static SharedPreferences pref;
    /**
     * One editor is shared by every put helper, and each put is followed by an asynchronous apply.
     */
    public static SharedPreferences.Editor editor;

    public final static String KEY_TIME_SHOW_UPDATE = "pref_key_time_show_update";
    public final static String KEY_DATE_INSTALL = "pref_key_date_install";
    public final static String KEY_ADS_TIME_SHOW_POPUP = "pref_key_ads_time_show_popup";
    public final static String KEY_ADS_TIME_CLICK_POPUP = "pref_key_ads_time_click_popup";
    public static final String KEY_TIME_START_APP = "pref_key_time_start_app";

    /**
     * The SKU is appended to this prefix to form the key, so SKU "pro" is stored under
     * "pref_key_purchase_sku_pro".
     */
    public final static String KEY_PURCHASE_SKU_ = "pref_key_purchase_sku_";


    /**
     * The editor is made here but applied in the put helpers, which is why the lint check is
     * suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    public static void init(Context context) {
        // Calling init again replaces both the preferences and the editor.
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
    }

    /**
     * Before init this returns without storing anything, so the value is lost rather than queued.
     */
    public static void putString(String key, String value) {
        if (editor == null) {
            return;
        }
        editor.putString(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        if (editor == null) {
            return;
        }
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        if (editor == null) {
            return;
        }
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putFloat(String key, float value) {

        if (editor == null) {
            return;
        }
        editor.putFloat(key, value);
        editor.apply();

    }

    public static void putLong(String key, long value) {

        if (editor == null) {
            return;
        }
        editor.putLong(key, value);
        editor.apply();

    }

    /**
     * Before init this returns def, so callers cannot tell "not initialised" apart from "key
     * missing".
     */
    public static String getString(String key, String def) {

        if (pref == null) {
            return def;
        }
        return pref.getString(key, def);

    }

    public static int getInt(String key, int def) {

        if (pref == null) {
            return def;
        }
        return pref.getInt(key, def);

    }

    public static boolean getBoolean(String key, boolean def) {

        if (pref == null) {
            return def;
        }
        return pref.getBoolean(key, def);

    }

    public static float getFloat(String key, float def) {

        if (pref == null) {
            return def;
        }
        return pref.getFloat(key, def);

    }

    public static long getLong(String key, long def) {

        if (pref == null) {
            return def;
        }
        return pref.getLong(key, def);

    }

    public static void setTimeShowUpdate(long time) {
        putLong(KEY_TIME_SHOW_UPDATE, time);
    }

    public static long getTimeShowUpdate() {
        return getLong(KEY_TIME_SHOW_UPDATE, 0);
    }

    public static void setTimeShowPopup(long time) {
        putLong(KEY_ADS_TIME_SHOW_POPUP, time);
    }

    public static long getTimeShowPopup() {
        return pref.getLong(KEY_ADS_TIME_SHOW_POPUP, 0);
    }

    public static void setTimeClickPopup(long time) {
        putLong(KEY_ADS_TIME_CLICK_POPUP, time);
    }

    public static long getTimeClickPopup() {
        return getLong(KEY_ADS_TIME_CLICK_POPUP, 0);
    }

    public static void setTimeStartApp(long time) {
        putLong(KEY_TIME_START_APP, time);
    }

    public static long getTimeStartApp() {
        return getLong(KEY_TIME_START_APP, 0);
    }

    /**
     * An empty stored string counts as unset, so the first read records today's date and then
     * returns it.
     */
    public static String getDateInstall() {
        if (getString(KEY_DATE_INSTALL, "").equals("")) {
            setDateInstall();
        }

        return getString(KEY_DATE_INSTALL, "");
    }

    /**
     * Pads single digits to two characters: 7 gives "07", while 12 stays "12".
     */
    private static String standardNumber(int n) {
        String rs = String.valueOf(n);
        if (n <= 9) {
            rs = "0" + rs;
        }
        return rs;
    }

    public static void setDateInstall() {
        // Once a date is stored it is never overwritten, so the value kept is from the first call.
        if (!getString(KEY_DATE_INSTALL, "").equals("")) {
            return;
        }

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1 below: MONTH 2 with day 7 gives "-03-07".
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        putString(KEY_DATE_INSTALL, year + "-" + standardNumber(month + 1) + "-" + standardNumber(day));
    }


    //PURCHASE

    public static void setPurchase(String _sku, boolean _purchased) {
        putBoolean(KEY_PURCHASE_SKU_ + _sku, _purchased);
    }

    /**
     * This gives false for an SKU never set, and also gives false before init.
     */
    public static boolean isPurChase(String _sku) {
        return getBoolean(KEY_PURCHASE_SKU_ + _sku, false);
    }

    /**
     * Event flags are inverted: checkEvent is true until setEvent stores false, which makes the
     * event one-shot.
     */
    public static void setEvent(String event) {
        putBoolean(event, false);
    }

    public static boolean checkEvent(String event) {
        return getBoolean(event, true);
    }

}
