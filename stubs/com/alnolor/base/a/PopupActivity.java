// Stand-in for the base library's interstitial-ad activity: the ad SDK is not part of this build,
// so showPopup shows nothing.
package com.alnolor.base.a;

public class PopupActivity extends BaseActivity {

    /** Would show an interstitial ad; there is none here. */
    public void showPopup(Object x) {
    }
}
