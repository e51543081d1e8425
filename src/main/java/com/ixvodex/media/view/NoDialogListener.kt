/*
 * One stateless object serves every dialog, and the null-safe call copes with a missing dialog.
 */
package com.ixvodex.media.view

import android.content.DialogInterface

/**
 * "No" on the delete confirmation: closes the dialog and deletes nothing.
 */
object NoDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
