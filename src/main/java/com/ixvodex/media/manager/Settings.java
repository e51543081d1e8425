/*
 * Records whether the policy has been shown: isFirstShowPolicy reads true until
 * checkFirstShowPolicy stores false under KEY_FIRST_SHOW_POLICY.
 */
package com.ixvodex.media.manager;

import com.alnolor.base.b.AppPrefs;

public class Settings extends AppPrefs {

  public static final String KEY_FIRST_SHOW_POLICY = "pref_key_first_show_policy";

  public static void checkFirstShowPolicy() {
    putBoolean(KEY_FIRST_SHOW_POLICY, false);
  }

  public static boolean isFirstShowPolicy() {
    return getBoolean(KEY_FIRST_SHOW_POLICY, true);
  }

}
