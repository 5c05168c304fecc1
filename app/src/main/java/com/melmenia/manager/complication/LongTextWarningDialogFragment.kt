/*
 * Shows a yes/no dialog with the long-text warning and reports the answer through the callback
 * given at construction. Yes passes the stored providerId with true; No passes -1 with false.
 */
package com.melmenia.manager.complication

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melmenia.manager.R

// The defaults give the no-argument constructor that the system uses to re-create the dialog
class LongTextWarningDialogFragment(val providerId: Int = -1, val clickListener: (Int, Boolean) -> Unit = { _, _ -> }) : DialogFragment() {
    // The builder needs the host activity, so this throws if the fragment is not attached.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(R.string.complication_warning_long_text)
                    .setPositiveButton("Yes") { dialog, id ->
                        dialog.dismiss()
                        // The dialog is dismissed before the listener runs.
                        clickListener(providerId, true)
                    }
                    .setNegativeButton("No") { dialog, id ->
                        dialog.dismiss();clickListener(-1, false)
                    }
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
