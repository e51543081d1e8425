/*
 * Closes the dialog first. It then walks down the chain of context wrappers, starting from the
 * dialog's context, to the Activity underneath and finishes it.
 */
package com.ixvodex.media.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface

/**
 * OK of the "service could not start" dialog that ServiceErrorDialogAction shows: the player
 * cannot work without the service, so the dialog closes and the activity that shows it finishes.
 */
class ServiceErrorOkListener(private val action: ServiceErrorDialogAction) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        var context: Context? = (dialog as? Dialog)?.context
        // A dialog's context may be a wrapper, such as a theme wrapper, around the activity, so
        // the code follows baseContext instead of casting directly. If no Activity is found, the
        // loop stops at a plain Context and nothing finishes.
        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }
        (context as? Activity)?.finish()
    }
}
