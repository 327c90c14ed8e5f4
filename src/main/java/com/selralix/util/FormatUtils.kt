package com.selralix.util

import android.content.Context
import android.text.format.DateFormat
import com.selralix.database.EventEntity
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

object FormatUtils {

    /**
     * Formats the time as the user's clock shows it: 24-hour or 12-hour by the device setting.
     * Without a context the 12-hour clock is used; without a time the text is empty.
     */
    fun getFormattedTime(time: LocalTime?, context: Context?): String {
        if (time == null) return ""
        val pattern = if (context != null && DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
        return time.format(DateTimeFormatter.ofPattern(pattern, Constants.getCurrentCountry()))
    }

    fun getDateTextFor(event: EventEntity, pattern: String): String {
        return event.date.format(DateTimeFormatter.ofPattern(pattern, Constants.getCurrentCountry()))
    }

    fun getAlarmDateFormatPattern(): String = "EEEE, d MMMM"
}
