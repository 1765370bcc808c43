/*
 * Accepts exactly eleven ASCII digits and nothing else; null or empty text is rejected.
 */
package com.garlevo.app.extensions

import java.util.regex.Pattern

object PhoneUtils {
@JvmStatic
fun isPhoneNumber(phone: String?): Boolean {
    if (phone.isNullOrEmpty()) {
        return false
    }
    val phonePattern = Pattern.compile("^[0-9]{11}$")
    val phoneMatcher = phonePattern.matcher(phone)
    return phoneMatcher.matches()
}
}
