package com.selralix.util

import java.util.Locale

object Constants {
    /**
     * The device's locale, in which dates and times are formatted.
     */
    fun getCurrentCountry(): Locale = Locale.getDefault()
}
