package com.garlevo.app.testing

import android.os.Looper
import android.widget.PopupWindow
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [cond] holds, letting background threads post back; fails after ~6 s. */
fun waitFor(what: String, cond: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out: $what")
}

/** Text of the last snack bar (a popup) shown anywhere in the app. */
fun lastSnack(): String? = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as PopupWindow?)
    ?.let { (it.contentView as TextView).text.toString() }
