/*
 * Shows an alert with the service start error title and message. It cannot be dismissed by back
 * press or an outside touch, so it closes only through OK, which ServiceErrorOkListener handles
 * with this action.
 */
package com.ixvodex.media.fragment

import android.app.AlertDialog
import com.musicplayer.bassbooster.mp3player.music2018.R

class ServiceErrorDialogAction(private val fragment: PlayerFragment) : () -> Unit {

    override fun invoke() {
        AlertDialog.Builder(fragment.activity)
            .setTitle(R.string.service_start_error_title)
            .setMessage(R.string.service_start_error_msg)
            .setPositiveButton(android.R.string.ok, ServiceErrorOkListener(this))
            .setCancelable(false)
            .show()
    }

}
