/*
 * Read-only getters: each call looks the preferences up again, so a value stored elsewhere takes
 * effect on the next call. Nothing in this object writes the keys.
 */
package com.selralix.util

import android.content.Context
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.preference.PreferenceManager
import com.selralix.R

/**
 * The user's look-and-sound choices, kept in the app's default SharedPreferences under the keys
 * below. Unset choices fall back to the defaults.
 */
object CustomizationHelper {
    private const val KEY_FONT = "font"
    private const val KEY_EVENT_COLOR = "eventColor"
    private const val KEY_ALARMED_EVENT_COLOR = "alarmedEventColor"
    private const val KEY_ALARM_SOUND = "alarmSound"

    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun getFontPref(context: Context): String =
        prefs(context).getString(KEY_FONT, null) ?: "sans-serif"

    /**
     * The resource colour is resolved on every call, even when a stored value is returned.
     */
    fun getEventColor(context: Context): Int =
        prefs(context).getInt(KEY_EVENT_COLOR, context.resources.getColor(R.color.eventColor))

    fun getAlarmedEventColor(context: Context): Int =
        prefs(context).getInt(KEY_ALARMED_EVENT_COLOR, context.resources.getColor(R.color.alarmedEventColor))

    /**
     * A stored string is parsed as it stands; only an absent key falls back to the system's
     * default alarm sound.
     */
    fun getAlarmSound(context: Context): Uri =
        prefs(context).getString(KEY_ALARM_SOUND, null)?.let { Uri.parse(it) }
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
}
