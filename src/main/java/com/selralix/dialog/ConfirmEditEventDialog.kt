/*
 * Asks the user to confirm an event edit and, for a recurring event, whether to apply it to the
 * other occurrences too. getInstance sets the recurring flag and the listener. The flag is also
 * written to the saved state and read back in onCreateDialog, while the listener lives only in a
 * field. The checkbox is looked up in onStart and shown only for recurring events; OK reports its
 * state and Cancel does nothing.
 */
package com.selralix.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selralix.R

class ConfirmEditEventDialog: BaseDialogFragment() {

    companion object {
        /**
         * Use this instead of the constructor, so that the flag and listener are set before the
         * dialog is built.
         */
        fun getInstance(isRecurring: Boolean, listener: OnClickListener): ConfirmEditEventDialog {
            val instance = ConfirmEditEventDialog()
            instance.isRecurring = isRecurring
            instance.setListener(listener)
            return instance
        }
    }

    private var isRecurring = false
    private var mListener: OnClickListener? = null
    private var pseudoTitle: TextView? = null
    private var cbRecurring: CheckBox? = null

    fun setListener(listener: OnClickListener) {
        mListener = listener
    }

    interface OnClickListener {
        fun onSubmit(updateAll: Boolean)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isRecurring", isRecurring)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context != null) {
            if(savedInstanceState != null){
                isRecurring = savedInstanceState.getBoolean("isRecurring")
            }
            // OK passes the checkbox state, or false when no checkbox was found; if no listener is
            // set, OK only closes the dialog.
            val dialog: AlertDialog = AlertDialog.Builder(context as Context)
                .setView(R.layout.dialog_confirm_edit_event)
                .setPositiveButton(
                    R.string.ok
                ) { dialog, id ->
                    mListener?.onSubmit(cbRecurring?.isChecked ?: false)
                }
                .setNegativeButton(
                    R.string.cancel
                ) { dialog, id ->
                    // Nothing
                }
                .create()
            setStyle(
                STYLE_NO_TITLE,
                0
            )
            return dialog
        } else {
            return super.onCreateDialog(savedInstanceState)
        }
    }

    /**
     * The views are searched after super.onStart, which shows the dialog and so installs the
     * layout given to setView.
     */
    override fun onStart() {
        super.onStart()
        this.pseudoTitle = dialog?.findViewById(R.id.pseudoTitle)
        this.cbRecurring = dialog?.findViewById(R.id.cbRecurringAsWell)
        this.cbRecurring?.visibility = if(isRecurring) View.VISIBLE else View.GONE
    }
}
