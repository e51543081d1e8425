/*
 * Takes the broadcast's "referrer" extra and saves it in ReferrerStore, then calls
 * AttributionClient.report. An empty referrer is ignored, and any exception is swallowed.
 */
package com.alnolor.base.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class InstallReferrerReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            if (TextUtils.isEmpty(referrer)) return;
            ReferrerStore.setValue(context, "referrer", referrer);
            AttributionClient.report(context);
        } catch (Exception e) {
        }
    }
}
