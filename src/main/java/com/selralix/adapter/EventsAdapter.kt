/*
 * Shows a list of EventEntity rows in a RecyclerView, where each row's text, colours and visible
 * controls depend on the event's flags. setEvents and resetEvents replace the list and refresh
 * every row, while removeEvent drops a single row with an item-removal notice. Typefaces are built
 * on the first onCreateViewHolder and reused by every later bind. Edit and delete clicks look up
 * the row's event at click time and pass it, with its current position, to the optional listener.
 */
package com.selralix.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView

import com.selralix.R
import com.selralix.database.EventEntity
import com.selralix.util.CustomizationHelper
import com.selralix.util.FormatUtils

class EventsAdapter(listener: OnEventClickListener?) : RecyclerView.Adapter<EventsAdapter.EventsViewHolder>() {
    /**
     * setEvents stores the caller's list itself rather than a copy, so removeEvent also removes
     * the item from that caller's list.
     */
    var mEvents: ArrayList<EventEntity> = ArrayList()
    var mListener: OnEventClickListener? = listener

    /**
     * Both callbacks get the event and the adapter position read at the moment of the click, not
     * at bind time.
     */
    interface OnEventClickListener {
        fun onEditEvent(event: EventEntity, position: Int)
        fun onDeleteEvent(event: EventEntity, position: Int)
    }

    /**
     * Both stay null until the first view holder is created, and are never rebuilt, so a later
     * font preference change does not reach this adapter.
     */
    private var mDefaultTypeface: Typeface? = null
    private var mBoldTypeface: Typeface? = null

    fun setEvents(events: ArrayList<EventEntity>) {
        this.mEvents = events
        notifyDataSetChanged()
    }

    /**
     * Returns null for any index outside the list, including the negative position of a row being
     * removed; e.g. with 3 events, position 3 gives null.
     */
    fun getEvent(position: Int): EventEntity? {
        return if (position in 0 until mEvents.size) {
            mEvents[position]
        } else {
            null
        }
    }

    /**
     * Assigns a fresh empty list instead of clearing the current one, so a list previously handed
     * to setEvents is left intact.
     */
    fun resetEvents() {
        mEvents = ArrayList()
        notifyDataSetChanged()
    }

    /**
     * indexOf finds the first element equal to the given event. notifyItemRemoved then updates
     * only that row, not the whole list.
     */
    fun removeEvent(event: EventEntity) {
        mEvents.let {
            val index = it.indexOf(event)
            it.removeAt(index) // Remove the event from the list
            notifyItemRemoved(index) // Notify the adapter of the removed item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Typefaces are created once, on the first view holder
        if (mDefaultTypeface == null) {
            // Both typefaces use the same family from the font preference and differ only in
            // style.
            mDefaultTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.NORMAL)
        }
        if (mBoldTypeface == null) {
            mBoldTypeface = Typeface.create(CustomizationHelper.getFontPref(parent.context), Typeface.BOLD)
        }

        // Passing false for attachToRoot leaves attaching the view to the RecyclerView itself.
        val view: View = inflater.inflate(R.layout.event_item, parent, false)
        return EventsViewHolder(view)
    }

    override fun getItemCount(): Int = mEvents.size

    override fun onBindViewHolder(holder: EventsViewHolder, position: Int) {
        val event = mEvents[holder.adapterPosition]
        holder.bind(event)
    }

    inner class EventsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val eventTypeView: ImageView? = itemView.findViewById(R.id.event_type_view)
        private val eventTitle: TextView? = itemView.findViewById(R.id.eventTitle)
        private val eventDateTime: TextView? = itemView.findViewById(R.id.eventDateTime)
        private val alarmViewContent: LinearLayout? = itemView.findViewById(R.id.alarm_view_content)
        private val eventTime: TextView? = itemView.findViewById(R.id.time_view)
        private val alarmTypeView: TextView? = itemView.findViewById(R.id.alarm_type_view)
        private val divider: View? = itemView.findViewById(R.id.divider)
        private val btnEdit: AppCompatImageButton? = itemView.findViewById(R.id.btnEdit)
        private val btnDelete: AppCompatImageButton? = itemView.findViewById(R.id.btnDelete)
        private val ivAlarm: ImageView? = itemView.findViewById(R.id.ivAlarm)


        init {
            // Edit button click listener
            btnEdit?.setOnClickListener {
                // The position is read when the button is clicked, not when the row is bound, so
                // it reflects rows removed since then. A row being removed has no position, and
                // getEvent then gives null, so the click is ignored.
                getEvent(adapterPosition)?.let { mListener?.onEditEvent(it, adapterPosition) }
            }

            // Delete button click listener
            btnDelete?.setOnClickListener {
                getEvent(adapterPosition)?.let { mListener?.onDeleteEvent(it, adapterPosition) }
            }

        }

        /**
         * Every view property is set on both branches of each flag check, because holders are
         * reused and would otherwise keep the previous event's state.
         */
        fun bind(event: EventEntity) {
            eventTitle?.text = event.title

            // The alarm icon, alarm section and divider show only for user events that have an
            // alarm set.
            if (event.isUserEvent) {
                if (event.isAlarmSet) {
                    ivAlarm?.visibility = View.VISIBLE
                    alarmViewContent?.visibility = View.VISIBLE
                    divider?.visibility = View.VISIBLE

                } else {
                    ivAlarm?.visibility = View.GONE
                    alarmViewContent?.visibility = View.GONE
                    divider?.visibility = View.GONE
                }
            } else {
                ivAlarm?.visibility = View.GONE
                alarmViewContent?.visibility = View.GONE
                divider?.visibility = View.GONE
            }
            // The alarm time is shown when present; otherwise the event's own time is used.
            val time = event.alarm_time ?: event.event_time
            val timeText = FormatUtils.getFormattedTime(time, itemView.context)
            eventTime?.text = timeText

            // The date uses the "d MMMM" pattern. User events without an alarm get the formatted
            // time added after a space, since their alarm section, which holds the time view, is
            // hidden.
            var fullDateStr = FormatUtils.getDateTextFor(event, "d MMMM")
            if (event.isUserEvent && !event.isAlarmSet)
                fullDateStr += String.format(" %s", timeText)

            eventDateTime?.text = fullDateStr

            // alarm_repeat_position is used directly as an index, so it must lie within the
            // alarm_repeat_arrays resource. The label is set even when the view is hidden below.
            val arrayPos = event.alarm_repeat_position
            val repeatOptions = itemView.context.resources.getStringArray(R.array.alarm_repeat_arrays)
            val repeatText = repeatOptions[arrayPos]
            alarmTypeView?.text = repeatText

            // User events get both buttons, Google and birthday events get delete only, and every
            // other event gets neither.
            if (event.isUserEvent) {
                btnEdit?.visibility = View.VISIBLE
                btnDelete?.visibility = View.VISIBLE
            } else {
                if (event.isGoogleEvent || event.isBirthdayEvent) {
                    btnEdit?.visibility = View.GONE
                    btnDelete?.visibility = View.VISIBLE // Google and birthday events can only be deleted
                } else {
                    btnEdit?.visibility = View.GONE
                    btnDelete?.visibility = View.GONE
                }
            }

            // The repeat label follows isAlarmSet alone, regardless of whether the event is a user
            // event.
            if (event.isAlarmSet) {
                alarmTypeView?.visibility = View.VISIBLE
            } else {
                alarmTypeView?.visibility = View.GONE
            }

            // Holiday rows take precedence over all other colouring: title, date and icon turn
            // dark red, and the title is bold. The null check on the default typeface covers the
            // bold one too, since both are created together.
            if (event.isHolidayEvent) {
                val holidayColor = itemView.context.resources.getColor(R.color.darkRed)
                eventTitle?.setTextColor(holidayColor)
                eventDateTime?.setTextColor(holidayColor)
                if (mDefaultTypeface != null) {
                    eventTitle?.typeface = mBoldTypeface
                }
                eventTypeView?.setColorFilter(holidayColor)
            } else {
                if (mDefaultTypeface != null) {
                    eventTitle?.typeface = mDefaultTypeface
                }

                // Only user events use the customisable colours, chosen by whether an alarm is
                // set. All other events are black.
                val color = when {
                    event.isUserEvent -> {
                        if (event.isAlarmSet) {
                            CustomizationHelper.getAlarmedEventColor(itemView.context)
                        } else {
                            CustomizationHelper.getEventColor(itemView.context)
                        }
                    }
                    event.isGoogleEvent || event.isBirthdayEvent -> {
                        itemView.context.resources.getColor(R.color.black)
                    }

                    else -> {
                        itemView.context.resources.getColor(R.color.black)
                    }
                }

                eventTitle?.setTextColor(color)
                eventDateTime?.setTextColor(color)
                eventTypeView?.setColorFilter(color)
            }
        }
    }
}
