/*
 * Shows an event alarm as a full-screen dialog that wakes the device, plays a looping sound and
 * shows the event title with the current date and time. onCreateView starts the player and posts a
 * one-minute timeout on the handler. The dismiss tap and that timeout both lead to stopAlarming,
 * which releases the player, dismisses the dialog and notifies a listener. onDestroyView cancels
 * the timeout and releases the player, so whichever path runs first leaves nothing playing.
 */
package com.selralix.dialog

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.selralix.R
import com.selralix.util.Constants
import com.selralix.util.CustomizationHelper
import com.selralix.util.FormatUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

/**
 * Full-screen alarm shown over the lock screen. It plays the alarm sound in a loop until the user
 * taps dismiss or one minute passes, then notifies the listener. Closed any other way (back, or
 * destroyed), it only stops the sound and the timer. A dialog that the system recreates gets no
 * listener, and tells its host activity instead.
 */
class AlarmScreenDialog (listener: AlarmDialogListener? = null) : AppCompatDialogFragment() {
    private val mListener = listener
    /**
     * Created in onCreateView and set back to null once released, so later stop or release calls
     * made through ?. do nothing.
     */
    private var mp: MediaPlayer? = null
    private var mTitle: String? = null
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val mHandler = Handler()
    private val mRunnable: Runnable = Runnable { stopAlarming() }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context != null) {
            val dialog = Dialog(context as Context, R.style.MyCustomTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val lp = dialog.window?.attributes
            lp?.let {
                it.gravity = Gravity.CENTER
                // Keeps only the dim-behind bit of the current flags; the lock-screen and screen
                // flags are added next.
                it.flags = it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }

            // Lets the alarm appear over the lock screen and turn the display on; the
            // keep-screen-on flag is cleared again in stopAlarming.
            dialog.window?.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
            dialog.window?.attributes = lp
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            return dialog
        } else {
            return super.onCreateDialog(savedInstanceState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view  = inflater.inflate(R.layout.activity_alarm, container, false)

        // A missing argument leaves the title text empty.
        mTitle = arguments?.getString("extraEventTitle")

        val tvTitle : TextView? = view?.findViewById(R.id.tvAlarmMessage)
        val tvDate: TextView? = view?.findViewById(R.id.tvDate)
        val tvTime : TextView? = view?.findViewById(R.id.tvTime)
        tvTitle?.text = mTitle

        val currentTime = LocalTime.now()
        val currentDate = LocalDate.now()
        val formatter =
            DateTimeFormatter.ofPattern(FormatUtils.getAlarmDateFormatPattern(), Constants.getCurrentCountry())
        tvDate?.text = currentDate.format(formatter)
        tvTime?.text = FormatUtils.getFormattedTime(currentTime, activity)

        val btnDismissSwipe = view?.findViewById<ImageView>(R.id.btnDismissSwipe)
        btnDismissSwipe?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancels the pending timeout first, so it cannot run stopAlarming and notify the
                // listener a second time.
                mHandler.removeCallbacks(mRunnable)
                stopAlarming()
            }
        })
        if(context != null) {
            try {
                // MediaPlayer.create returns null if the sound cannot be prepared; then no sound
                // plays, but the screen and the timeout still work.
                mp = context?.let {
                    MediaPlayer.create(it, CustomizationHelper.getAlarmSound(it))
                }
                mp?.isLooping = true
                mp?.start()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // Stop the alarm automatically after one minute
        mHandler.postDelayed(mRunnable, DateUtils.MINUTE_IN_MILLIS)
        return view
    }

    /**
     * Runs on every close path, including back and destruction, and stops the sound without
     * notifying any listener.
     */
    override fun onDestroyView() {
        mHandler.removeCallbacks(mRunnable)
        mp?.release()
        mp = null
        super.onDestroyView()
    }

    interface AlarmDialogListener {
        fun onStopAlarming()
    }

    /**
     * Shared end of the dismiss tap and the timeout. Errors from stopping the player are only
     * logged, so the dialog is still dismissed and the listener is still told.
     */
    private fun stopAlarming() {
        try {
            mp?.stop()
            mp?.release()
            mp = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // mp is already null by this point, so a later onDestroyView does not release the player a
        // second time.
        dialog?.dismiss()
        (mListener ?: activity as? AlarmDialogListener)?.onStopAlarming()
    }
}
