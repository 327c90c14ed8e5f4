/*
 * Asks the user to confirm deleting an event and, for a recurring event, whether to delete every
 * occurrence. The recurring flag comes from getInstance and is kept in the saved state across
 * recreation; the listener is only a field and is not saved. The checkbox is hidden for single
 * events. It is looked up once the dialog is shown, and OK passes its state to onSubmit.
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

class DeleteEventDialog : BaseDialogFragment() {

    companion object {
        fun getInstance(isRecurring: Boolean, listener: OnClickListener): DeleteEventDialog {
            val instance = DeleteEventDialog()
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
        fun onSubmit(deleteAll: Boolean)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isRecurring", isRecurring)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context != null) {
            // The flag is restored only when the key is present; otherwise the value from
            // getInstance, or false, stays.
            if (savedInstanceState != null && savedInstanceState.containsKey("isRecurring")) {
                isRecurring = savedInstanceState.getBoolean("isRecurring")
            }
            // A missing checkbox makes OK report false; Cancel leaves the listener uncalled.
            val dialog: AlertDialog = AlertDialog.Builder(context as Context)
                .setView(R.layout.dialog_delete_event)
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
     * Done in onStart because super.onStart shows the dialog, so its content views exist only from
     * here on.
     */
    override fun onStart() {
        super.onStart()
        this.pseudoTitle = dialog?.findViewById(R.id.pseudoTitle)
        this.cbRecurring = dialog?.findViewById(R.id.cbRecurringAsWell)
        this.cbRecurring?.visibility = if(isRecurring) View.VISIBLE else View.GONE
    }

}
