/*
 * Single-method callback delivering an activity result's success flag, data and request code.
 */
package com.garlevo.app.mvp

import android.content.Intent

fun interface ActivityResultListener {
    fun onActivityResult(resultOk: Boolean, data: Intent?, requestCode: Int)
}
