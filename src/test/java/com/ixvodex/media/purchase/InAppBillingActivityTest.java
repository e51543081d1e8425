/*
 * Checks the upgrade screen under the billing library's test hooks: no purchase outcome ever turns
 * on the premium flag or closes the screen. The flag is seeded true and must be cleared once
 * billing is ready. Then a purchase flow ends without a purchase, and finally a purchase with a
 * bad signature is added. After each step the test checks that the flag stays false, the activity
 * is not finishing and no toast appeared.
 */
package com.ixvodex.media.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alnolor.base.b.AppPrefs;
import com.android.billingclient.api.b;
import com.android.billingclient.api.g;
import com.ixvodex.media.host.TestHost;
import com.musicplayer.bassbooster.mp3player.music2018.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The upgrade screen: nothing is granted, since the signature check stays in force. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

    @Test
    public void purchaseLeavesPremiumUnpurchasedAndTheScreenOpen() throws Exception {
        // a flag left from before: the purchase history (empty) clears it once billing is ready
        AppPrefs.setPurchase("upgrade_premium", true);
        InAppBillingActivity screen = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        // idleUntil does not fail on timeout, so the assertion that follows is what catches a flag
        // that was never cleared.
        TestHost.idleUntil(() -> !AppPrefs.isPurChase("upgrade_premium"));
        assertFalse(AppPrefs.isPurChase("upgrade_premium"));

        // the store's flow ends without a purchase
        screen.findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        // An always-true condition idles the main looper once, for 10 ms of simulated time.
        TestHost.idleUntil(() -> true);
        assertFalse(AppPrefs.isPurChase("upgrade_premium"));
        assertFalse(screen.isFinishing());

        // a purchase comes back, but its signature does not pass the check
        b.addTestPurchase(new g("{\"productId\":\"upgrade_premium\",\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl"));
        screen.findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        TestHost.idleUntil(() -> true);
        assertFalse(AppPrefs.isPurChase("upgrade_premium"));
        assertFalse(screen.isFinishing());
        // Besides granting nothing, a rejected purchase must not notify the user.
        assertNull(ShadowToast.getLatestToast());
    }
}
