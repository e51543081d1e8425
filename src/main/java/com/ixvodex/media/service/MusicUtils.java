/*
 * Lets player screens start and bind MediaPlaybackService and formats play times. bindToService
 * first starts the service, then binds the given connection with auto-create, and wraps the
 * ContextWrapper and the connection in a ServiceToken. unbindFromService later unbinds through
 * that same wrapper, so a screen must keep the token from its bind call and pass it back.
 * makeTimeString turns a count of whole seconds into minutes and seconds.
 */
package com.ixvodex.media.service;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Locale;

/**
 * Binding to MediaPlaybackService and time formatting for the player screens.
 */
public class MusicUtils {

    /** What bindToService hands back, to unbind with later. */
    public static class ServiceToken {
        /**
         * Held so that unbindFromService unbinds the connection through the very wrapper that
         * bound it.
         */
        final ContextWrapper wrapper;
        final ServiceConnection connection;

        ServiceToken(ContextWrapper wrapper, ServiceConnection connection) {
            this.wrapper = wrapper;
            this.connection = connection;
        }
    }

    /**
     * Starts the service (so it keeps playing once unbound) and binds callback to it. Returns
     * the token for unbindFromService, or null when the service can't be bound.
     */
    public static ServiceToken bindToService(Activity activity, ServiceConnection callback) {
        ContextWrapper wrapper = new ContextWrapper(activity);
        wrapper.startService(new Intent(wrapper, MediaPlaybackService.class));
        if (wrapper.bindService(new Intent(wrapper, MediaPlaybackService.class), callback,
                Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(wrapper, callback);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        // A null token, which bindToService returns when binding fails, leaves nothing to unbind.
        if (token == null) {
            return;
        }
        token.wrapper.unbindService(token.connection);
    }

    /** secs in whole seconds, shown as "m:ss" (e.g. 83 -> "1:23"). */
    public static String makeTimeString(Context context, long secs) {
        // Minutes never roll over into hours: 3725 gives "62:05". Locale.US keeps the digits plain
        // ASCII whatever the device locale is.
        return String.format(Locale.US, "%d:%02d", secs / 60, secs % 60);
    }
}
