package com.garlevo.app.init.network

import android.os.Handler
import android.os.Looper
import com.garlevo.app.user.session.CoreUserManager

object AuthErrorHandler {
    /** Server code for a missing or expired session. */
    const val SESSION_EXPIRED = 100401

    /** True for the session-expired code, after sending the user back to login on the main thread. */
    @JvmStatic
    fun handleAuthError(code: Int): Boolean {
        if (code != SESSION_EXPIRED) return false
        Handler(Looper.getMainLooper()).post { CoreUserManager.getInstance().handleSessionExpired() }
        return true
    }
}
