// Stand-in for the base library's interstitial-ad activity (com.alnolor.base.a.c): the ad SDK is
// not part of this build, so showPopup shows nothing.
package com.alnolor.base.a;

public class c extends a_2 {

    /** Would show an interstitial ad; there is none here. */
    public void showPopup(Object x) {
    }
}
