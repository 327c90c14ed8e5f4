package com.selralix.database

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * An event of the list. Equal events are equal as values, which EventsAdapter.removeEvent relies on.
 * alarm_repeat_position indexes alarm_repeat_arrays; 0 means the alarm does not repeat.
 */
data class EventEntity(
    val title: String? = null,
    val date: LocalDate = LocalDate.now(),
    val event_time: LocalTime? = null,
    val alarm_time: LocalTime? = null,
    val alarm_repeat_position: Int = 0,
    val isUserEvent: Boolean = false,
    val isAlarmSet: Boolean = false,
    val isGoogleEvent: Boolean = false,
    val isBirthdayEvent: Boolean = false,
    val isHolidayEvent: Boolean = false
)
