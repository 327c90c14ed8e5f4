/*
 * Base for the app's dialog fragments. Setting retainInstance when the dialog is built keeps the
 * fragment instance, with its fields, across configuration changes.
 */
package com.selralix.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

@SuppressLint("ValidFragment")
open class BaseDialogFragment: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      retainInstance = true
        return super.onCreateDialog(savedInstanceState)
    }

}
