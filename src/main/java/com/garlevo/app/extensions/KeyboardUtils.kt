/*
 * Hides the soft keyboard: an activity delegates to its focused view, and the view asks
 * InputMethodManager to hide input for its window.
 */
package com.garlevo.app.extensions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.garlevo.app.utility.log.LoggerTool

fun Context.getInputMethodManager(): InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

fun Activity?.hideKeyboardFor() {
    val window = this?.currentFocus ?: return
    window.hideKeyboard()
}

fun View?.hideKeyboard() {
    try {
        val view = this ?: return
        // A view not attached to a window has no token, so nothing is done; errors are logged, not
        // thrown.
        val token = view.windowToken ?: return
        val manager = view.context.getInputMethodManager()
        manager?.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
    } catch (e: Exception) {
        LoggerTool.e(e, "隐藏软键盘出错")
    }
}
