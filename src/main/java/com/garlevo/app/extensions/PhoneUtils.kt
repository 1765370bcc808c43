package com.garlevo.app.extensions

import java.util.regex.Pattern

/**
 * True only for exactly 11 digits, with no plus sign, spaces or dashes.
 */
fun String?.isPhoneNumber(): Boolean {
    if (this.isNullOrEmpty()) {
        return false
    }
    val phonePattern = Pattern.compile("^[0-9]{11}$")
    val phoneMatcher = phonePattern.matcher(this)
    return phoneMatcher.matches()
}
