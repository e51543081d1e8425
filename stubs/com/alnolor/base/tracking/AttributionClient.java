// Stand-in for the base library's attribution client: the real one reports the install referrer
// to a tracking service; this one only logs the stored referrer and sends nothing.
package com.alnolor.base.tracking;

import android.content.Context;

import com.alnolor.base.c.Logger;

public class AttributionClient {

    public static void report(Context context) {
        Logger.info("install referrer: " + ReferrerStore.getValue(context, "referrer"));
    }
}
