/*
 * Sends the user to the app's store listing or shares a web link to it, both keyed by the running
 * package name.
 */
package com.ixvodex.media.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

private const val STORE_WEB_LINK = "https://play.google.com/store/apps/details?id="

/** Opens the app's page in the store app. */
fun rateApp(activity: Activity) {
    // If no app handles the market scheme, startActivity throws ActivityNotFoundException.
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
}

/** Offers the app's store link to any app that takes plain text. */
fun shareApp(activity: Activity) {
    val send = Intent(Intent.ACTION_SEND)
    send.type = "text/plain"
    send.putExtra(Intent.EXTRA_TEXT, STORE_WEB_LINK + activity.packageName)
    activity.startActivity(Intent.createChooser(send, null))
}
