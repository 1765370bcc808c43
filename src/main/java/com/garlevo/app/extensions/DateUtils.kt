/*
 * Parses and formats dates with SimpleDateFormat in the default locale. parseLooseDate matches
 * text against DatePattern, pads each part found to two digits and builds a matching format
 * string, then hands both to parseDate; any failure yields null.
 */
package com.garlevo.app.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object DateUtils {

@JvmStatic
fun padLeadingZero(text: String?): String {
    if (text.isNullOrEmpty()) {
        return ""
    }
    // Only single characters are padded: "7" becomes "07", while longer text is returned
    // unchanged.
    return if (text.length == 1) "0$text" else text
}

@JvmStatic
fun parseLooseDate(dateText: String?): Date? {
    if (dateText.isNullOrEmpty()) {
        return null
    }
    val datePattern = Pattern.compile(DatePattern.datePattern)
    val matcher = datePattern.matcher(dateText)
    val timeBuffer = StringBuilder()
    val patternBuffer = StringBuilder()
    // Groups 1, 3, 5, 7, 8 and 10 hold year, month, day, hour, minute and second; the others hold
    // separators. For "2021/3/5 9:07" the buffers become "202103050907" and "yyyyMMddHHmm".
    if (matcher.find()) {
        var timePiece = matcher.group(1)
        if (!timePiece.isNullOrEmpty()) {
            timeBuffer.append(timePiece)
            patternBuffer.append("yyyy")
        }
        timePiece = matcher.group(3)
        if (!timePiece.isNullOrEmpty()) {
            timePiece = padLeadingZero(timePiece)
            timeBuffer.append(timePiece)
            patternBuffer.append("MM")
        }
        timePiece = matcher.group(5)
        if (!timePiece.isNullOrEmpty()) {
            timePiece = padLeadingZero(timePiece)
            timeBuffer.append(timePiece)
            patternBuffer.append("dd")
        }
        timePiece = matcher.group(7)
        if (!timePiece.isNullOrEmpty()) {
            timePiece = padLeadingZero(timePiece)
            timeBuffer.append(timePiece)
            patternBuffer.append("HH")
        }
        timePiece = matcher.group(8)
        if (!timePiece.isNullOrEmpty()) {
            timePiece = padLeadingZero(timePiece)
            timeBuffer.append(timePiece)
            patternBuffer.append("mm")
        }
        timePiece = matcher.group(10)
        if (!timePiece.isNullOrEmpty()) {
            timePiece = padLeadingZero(timePiece)
            timeBuffer.append(timePiece)
            patternBuffer.append("ss")
        }
    }
    // Text the pattern rejects leaves both buffers empty, so parseDate returns null.
    return parseDate(timeBuffer.toString(), patternBuffer.toString())
}

@JvmStatic
fun parseDate(dateText: String?, dateFormat: String?): Date? {
    if (dateText.isNullOrEmpty() || dateFormat.isNullOrEmpty()) {
        return null
    }
    // A ParseException is printed and swallowed, so callers only see null.
    try {
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        return formatter.parse(dateText)
    } catch (ignore: ParseException) {
        ignore.printStackTrace()
    }

    return null
}

@JvmStatic
fun formatDate(date: Date?, dateFormat: String?): String {
    if (date == null) {
        return ""
    }
    // A null or empty format falls back to the full date and time down to the second.
    val pattern = dateFormat.takeUnless { it.isNullOrEmpty() } ?: "yyyy-MM-dd HH:mm:ss"
    val formatter = SimpleDateFormat(pattern, Locale.getDefault())
    return formatter.format(date)
}
}
