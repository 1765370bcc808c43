/*
 * Regex for a year, optional month and day joined by - or /, and optional hh:mm[:ss].
 */
package com.garlevo.app.extensions

object DatePattern {
    private val DATE_PATTERN = String.format("^(%s)(%s(%s))?(%s(%s))?( (%s):(%s)(:(%s))?)?$",
            "[1-9]\\d{3}", "[-/]", "0?[1-9]|1[0-2]", "[-/]", "0?[1-9]|[1-2]\\d|3[0-1]", "20|21|22|23|[0-1]?\\d", "[0-5]?\\d", "[0-5]?\\d")

    val datePattern: String
        get() = DATE_PATTERN
}
