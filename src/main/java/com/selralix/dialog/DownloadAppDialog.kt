/*
 * Prompts the user to install another app, offering a download button and a remind-me checkbox.
 * getInstance stores the listener in a field. The layout is inflated in onCreateView and wired in
 * onViewCreated. There, each control calls its listener method and then closes the dialog.
 */
package com.selralix.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatButton
import com.selralix.R

class DownloadAppDialog : BaseDialogFragment() {
    companion object {
        fun getInstance(listener: OnClickListener): DownloadAppDialog {
            val instance = DownloadAppDialog()
            instance.listener = listener
            return instance
        }
    }

    private var listener: OnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_install_new_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnDownload = view.findViewById<AppCompatButton>(R.id.btnDownload)
        val remindLaterCB = view.findViewById<CheckBox>(R.id.remindMeCheckBox)
        btnDownload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onDownloadClick()
                dismiss()
            }
        })
        // Any tap on the checkbox counts as a choice: the listener gets onRemindClick and the
        // dialog closes at once, whatever the checked state.
        remindLaterCB.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onRemindClick()
                dismiss()
            }

        })
        setStyle(STYLE_NO_TITLE, 0)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.transparent)))
    }

    interface OnClickListener {
        fun onDownloadClick()
        fun onRemindClick()
    }
}
