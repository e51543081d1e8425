/*
 * Sends the store's referrer broadcast through the Robolectric application and idles the main
 * looper, so the registered receiver runs before ReferrerStore is read. The first non-empty
 * referrer is kept. A later empty extra, or a broadcast with no extra at all, leaves the stored
 * value unchanged.
 */
package com.alnolor.base.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's INSTALL_REFERRER broadcast reaches the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void storesTheReferrerAndIgnoresAnEmptyOne() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", ReferrerStore.getValue(app, "referrer"));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=store", ReferrerStore.getValue(app, "referrer"));
    }
}
