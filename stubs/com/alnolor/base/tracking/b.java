// Stand-in for the base library's attribution client (com.alnolor.base.tracking.b): the real one
// reports the install referrer to a tracking service; this one only logs the stored referrer and
// sends nothing.
package com.alnolor.base.tracking;

import android.content.Context;

import com.alnolor.base.c.Logger;

public class b {

    public static void a(Context context) {
        Logger.info("install referrer: " + ReferrerStore.getValue(context, "referrer"));
    }
}
