package com.selralix

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selralix.adapter.EventsAdapter
import com.selralix.database.EventEntity
import com.selralix.dialog.AlarmScreenDialog
import com.selralix.dialog.ConfirmEditEventDialog
import com.selralix.dialog.DeleteEventDialog
import com.selralix.dialog.DownloadAppDialog

/**
 * The start: the events list, its delete and edit dialogs, the alarm screen when started with
 * "extraEventTitle", and otherwise the download offer. The list starts empty; a caller hands it
 * events through adapter.setEvents.
 */
class MainActivity : AppCompatActivity(), EventsAdapter.OnEventClickListener,
    AlarmScreenDialog.AlarmDialogListener, DownloadAppDialog.OnClickListener {

    val adapter = EventsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        setContentView(list)

        if (savedInstanceState != null) return
        if (intent.hasExtra("extraEventTitle")) {
            val alarm = AlarmScreenDialog(this)
            alarm.arguments = intent.extras
            alarm.show(supportFragmentManager, "alarm")
        } else {
            DownloadAppDialog.getInstance(this).show(supportFragmentManager, "download")
        }
    }

    override fun onEditEvent(event: EventEntity, position: Int) {
        // There is no event editor yet, so the choice goes no further.
        ConfirmEditEventDialog.getInstance(event.alarm_repeat_position != 0, object : ConfirmEditEventDialog.OnClickListener {
            override fun onSubmit(updateAll: Boolean) {}
        }).show(supportFragmentManager, "edit")
    }

    override fun onDeleteEvent(event: EventEntity, position: Int) {
        DeleteEventDialog.getInstance(event.alarm_repeat_position != 0, object : DeleteEventDialog.OnClickListener {
            override fun onSubmit(deleteAll: Boolean) {
                adapter.removeEvent(event)
            }
        }).show(supportFragmentManager, "delete")
    }

    override fun onStopAlarming() {
        finish()
    }

    override fun onDownloadClick() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    override fun onRemindClick() {
        // Nothing is stored, so the offer comes again on the next start.
    }
}
