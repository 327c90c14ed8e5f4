/*
 * Robolectric tests that drive MainActivity through its real views and dialogs. launch builds and
 * sets up the activity, then drains the main looper so the dialog fragment shown in onCreate is
 * attached before any assertion. rows hands events to the activity's adapter and returns the bound
 * item views, while tap and press open and answer dialogs by the tags MainActivity uses. Alarm
 * tests first register media info for the default alarm sound, then reach the dialog's player by
 * reflection to check its state.
 */
package com.selralix

import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.selralix.database.EventEntity
import com.selralix.dialog.AlarmScreenDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Every event falls on this one date, so rows read 4 July whatever today is.
     */
    private val july4 = LocalDate.of(2026, 7, 4)
    /**
     * Repeat position 2 and a set alarm make this the recurring, alarmed row; its alarm time
     * 21:30, not its event time, is what the row shows.
     */
    private val alarmed = EventEntity("Dentist", july4, LocalTime.of(9, 0), LocalTime.of(21, 30), 2,
        isUserEvent = true, isAlarmSet = true)
    /**
     * Not repeating and with only an event time, so its time joins the date text and its dialogs
     * hide the checkbox.
     */
    private val plain = EventEntity("Call", july4, LocalTime.of(21, 30), isUserEvent = true)
    private val holiday = EventEntity("Independence Day", july4, isHolidayEvent = true)
    private val google = EventEntity("Meeting", july4, LocalTime.of(14, 0), isGoogleEvent = true)

    /**
     * Runs every task already due on the main looper; clicks, commits and fragment transactions
     * posted there take effect only after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(intent: Intent? = null): ActivityController<MainActivity> {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup takes the activity through create, start and resume; idling after it lets the
        // dialog fragment shown in onCreate be added.
        return controller.setup().also { idle() }
    }

    private fun start(intent: Intent? = null) = launch(intent).get()

    /** Hands the events to the activity's adapter and returns the bound rows. */
    private fun MainActivity.rows(vararg events: EventEntity): List<View> {
        adapter.setEvents(arrayListOf(*events))
        idle()
        val list = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // Positions index the passed events, so rows come back in the same order; the non-null
        // assertion fails the test if a row was not laid out.
        return events.indices.map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.titleColor() = findViewById<TextView>(R.id.eventTitle).currentTextColor
    /**
     * Null when no fragment has the tag or its dialog is gone, which lets tests check that a
     * dialog was never shown.
     */
    private fun MainActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog

    @Test
    fun rowsShowEachKindOfEvent() {
        val activity = start()
        val (alarmRow, plainRow, holidayRow, googleRow) = activity.rows(alarmed, plain, holiday, google)

        assertEquals("Dentist", alarmRow.text(R.id.eventTitle))
        // The alarmed row's date text has no time; 21:30 goes to time_view as 9:30 PM because no
        // 24-hour setting is stored.
        assertEquals("4 July", alarmRow.text(R.id.eventDateTime))
        assertEquals("9:30 PM", alarmRow.text(R.id.time_view))
        // Repeat position 2 is expected to read Weekly.
        assertEquals("Weekly", alarmRow.text(R.id.alarm_type_view))
        assertTrue(alarmRow.shown(R.id.ivAlarm) && alarmRow.shown(R.id.alarm_view_content) && alarmRow.shown(R.id.divider))
        assertTrue(alarmRow.shown(R.id.btnEdit) && alarmRow.shown(R.id.btnDelete))
        assertEquals(activity.getColor(R.color.alarmedEventColor), alarmRow.titleColor())

        assertEquals("4 July 9:30 PM", plainRow.text(R.id.eventDateTime))
        assertFalse(plainRow.shown(R.id.ivAlarm) || plainRow.shown(R.id.alarm_view_content))
        assertEquals(activity.getColor(R.color.eventColor), plainRow.titleColor())

        // Holiday and Google titles take fixed colours rather than the stored event colours, and
        // only the Google row keeps a delete button.
        assertEquals(activity.getColor(R.color.darkRed), holidayRow.titleColor())
        assertFalse(holidayRow.shown(R.id.btnEdit) || holidayRow.shown(R.id.btnDelete) || holidayRow.shown(R.id.ivAlarm))

        assertEquals(activity.getColor(R.color.black), googleRow.titleColor())
        assertFalse(googleRow.shown(R.id.btnEdit))
        assertTrue(googleRow.shown(R.id.btnDelete))
    }

    @Test
    fun storedClockColourAndFontTakeEffect() {
        val context = RuntimeEnvironment.getApplication()
        // The clock setting, colour and font are stored before start, so the first bind already
        // reads them.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt("eventColor", 0xFF123456.toInt()).putString("font", "serif").commit()

        val row = start().rows(plain)[0]
        // The same 21:30 keeps its 24-hour form here, against 9:30 PM in the first test.
        assertEquals("4 July 21:30", row.text(R.id.eventDateTime))
        assertEquals(0xFF123456.toInt(), row.titleColor())
        assertEquals(Typeface.create("serif", Typeface.NORMAL), row.findViewById<TextView>(R.id.eventTitle).typeface)
    }

    /** Taps the button of a row and returns the dialog that it opens. */
    private fun MainActivity.tap(row: View, button: Int, tag: String): AlertDialog {
        row.findViewById<View>(button).performClick()
        idle()
        // The cast fails the test if the fragment under the tag does not hold an AlertDialog.
        return dialog(tag) as AlertDialog
    }

    /**
     * The checkbox is shown only when the event's repeat position is not 0.
     */
    private fun AlertDialog.checkbox() = findViewById<View>(R.id.cbRecurringAsWell)!!.visibility

    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        idle()
    }

    @Test
    fun deleteWithOkRemovesTheRecurringEvent() {
        val activity = start()
        val row = activity.rows(alarmed, plain)[0]
        val dialog = activity.tap(row, R.id.btnDelete, "delete")
        assertEquals(View.VISIBLE, dialog.checkbox())
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        // EventEntity is a data class, so the list is compared by value.
        assertEquals(listOf(plain), activity.adapter.mEvents)
        assertEquals(1, activity.adapter.itemCount)
        // A second tap on the removed row has no event to hand on.
        row.findViewById<View>(R.id.btnDelete).performClick()
        // The row view still exists, but its position no longer maps to an event, so the list is
        // unchanged.
        assertEquals(listOf(plain), activity.adapter.mEvents)
    }

    @Test
    fun deleteWithCancelKeepsTheEvent() {
        val activity = start()
        val dialog = activity.tap(activity.rows(alarmed, plain)[1], R.id.btnDelete, "delete")
        // plain has repeat position 0, so the checkbox stays hidden.
        assertEquals(View.GONE, dialog.checkbox())
        dialog.press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf(alarmed, plain), activity.adapter.mEvents)
    }

    @Test
    fun editAsksWithTheCheckboxOnlyForARecurringEvent() {
        val activity = start()
        val rows = activity.rows(alarmed, plain)
        for ((row, checkbox) in listOf(rows[0] to View.VISIBLE, rows[1] to View.GONE)) {
            val dialog = activity.tap(row, R.id.btnEdit, "edit")
            assertEquals(checkbox, dialog.checkbox())
            // OK reaches a listener whose onSubmit does nothing, so both events remain.
            dialog.press(AlertDialog.BUTTON_POSITIVE)
        }
        assertEquals(2, activity.adapter.itemCount)
    }

    private fun alarmIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // MediaInfo gives a 5000 ms duration and no preparation delay; the shadow player needs
        // such an entry for the URI before it can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), ShadowMediaPlayer.MediaInfo(5000, 0))
        return Intent(context, MainActivity::class.java).putExtra("extraEventTitle", "Dentist")
    }

    private fun startAlarm() = start(alarmIntent()).let { it to it.player() }

    /**
     * Reads the field named mp from the fragment tagged alarm by reflection, so tests can check
     * the exact player instance.
     */
    private fun MainActivity.player() = AlarmScreenDialog::class.java.getDeclaredField("mp")
        .apply { isAccessible = true }.get(supportFragmentManager.findFragmentByTag("alarm")) as MediaPlayer

    @Test
    fun alarmShowsTheEventAndLoopsItsSoundUntilDismissed() {
        val (activity, player) = startAlarm()
        val dialog = activity.dialog("alarm")!!
        // Starting with the event title extra shows the alarm in place of the download offer.
        assertNull(activity.dialog("download"))
        assertEquals("Dentist", dialog.findViewById<TextView>(R.id.tvAlarmMessage).text.toString())
        // Same pattern as getAlarmDateFormatPattern, formatted for today in the default locale
        // that getCurrentCountry returns.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, d MMMM")),
            dialog.findViewById<TextView>(R.id.tvDate).text.toString())
        // With no 24-hour setting stored, the time has the 12-hour form, such as 7:05 AM.
        assertTrue(dialog.findViewById<TextView>(R.id.tvTime).text.matches(Regex("\\d{1,2}:\\d{2} [AP]M")))
        assertTrue(player.isPlaying && player.isLooping)

        dialog.findViewById<View>(R.id.btnDismissSwipe).performClick()
        idle()
        // END is the shadow state after release, so dismissing both stops and frees the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun alarmStopsByItselfAfterOneMinute() {
        val (activity, player) = startAlarm()
        // At 59 seconds the sound still plays; one more second reaches the one-minute limit, which
        // releases the player and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertTrue(player.isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesTheAlarmAndStopsItsSound() {
        val (activity, player) = startAlarm()
        activity.dialog("alarm")!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        // Back releases the player but, unlike the dismiss button, does not finish the activity,
        // even after idling a full minute.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun alarmOutlivesRecreationAndStillFinishesOnDismiss() {
        val controller = launch(alarmIntent())
        val player = controller.get().player()
        // Recreation releases the first player, and the fragment manager restores the alarm dialog
        // with a new, playing one; onCreate shows no second alarm because savedInstanceState is
        // not null.
        val recreated = controller.recreate().get().also { idle() }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(recreated.player().isPlaying)
        recreated.dialog("alarm")!!.findViewById<View>(R.id.btnDismissSwipe).performClick()
        idle()
        assertTrue(recreated.isFinishing)
    }

    @Test
    fun dismissNotifiesTheListenerOnceAndCancelsTheTimer() {
        var stops = 0
        // A counting listener takes MainActivity's place so the number of onStopAlarming calls can
        // be checked.
        val alarm = AlarmScreenDialog(object : AlarmScreenDialog.AlarmDialogListener {
            override fun onStopAlarming() { stops++ }
        })
        alarm.show(start().supportFragmentManager, "once")
        idle()
        alarm.dialog!!.findViewById<View>(R.id.btnDismissSwipe).performClick()
        // Idling past the one-minute limit would call the listener a second time had the dismiss
        // left the timer running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(1, stops)
    }

    @Test
    fun downloadOpensTheStorePage() {
        val activity = start()
        activity.dialog("download")!!.findViewById<View>(R.id.btnDownload).performClick()
        idle()
        // The click removes the offer's fragment before the store page opens; the URI carries the
        // package name com.selralix.
        assertNull(activity.supportFragmentManager.findFragmentByTag("download"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("market://details?id=com.selralix"), intent.data)
    }

    @Test
    fun remindMeOnlyClosesTheOffer() {
        val activity = start()
        // Clicking remindMeCheckBox closes the offer and starts nothing.
        activity.dialog("download")!!.findViewById<View>(R.id.remindMeCheckBox).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("download"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun adapterRangeAndReset() {
        val adapter = start().adapter
        adapter.setEvents(arrayListOf(plain))
        // getEvent returns the stored instance itself, and null for any index outside 0 until the
        // size.
        assertSame(plain, adapter.getEvent(0))
        assertNull(adapter.getEvent(-1))
        assertNull(adapter.getEvent(1))
        adapter.resetEvents()
        assertEquals(0, adapter.itemCount)
    }
}
