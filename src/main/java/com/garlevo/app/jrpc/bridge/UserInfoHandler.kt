/*
 * Answers the bridge method getUserInfo. handle matches the method name, and sendUserInfo reports
 * the logged-in user's data as a map through the callback, or error -32001 when nobody is logged
 * in.
 */
package com.garlevo.app.jrpc.bridge

import android.content.Context
import android.webkit.WebView

import com.garlevo.app.jrpc.response.ResponseBuilder
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.log.LoggerTool

class UserInfoHandler : JRPCHandler {
    private var webView: WebView? = null

    constructor()
    constructor(webView: WebView?) {
        this.webView = webView
    }

    constructor(context: Context?) {}

    override fun initialize() {
    }

    override fun release() {
    }

    private fun sendUserInfo(params: Map<String, Any>?, responseExecutor: ResponseCallback?): Boolean {
        LoggerTool.d(String.format("=======exectue method : %s", "getUserInfo"))
        try {
            // The login check runs before reading user, but user can still be null; the safe call
            // then passes null to successWithMap.
            if (CoreUserManager.getInstance().isLoggedIn) {
                val user = CoreUserManager.getInstance().user
                // With a null callback the result is dropped silently, yet the call still counts
                // as handled.
                responseExecutor?.onResult(ResponseBuilder.successWithMap(user?.toMap()), null)
            } else {
                // -32001: no user is logged in
                responseExecutor?.onResult(null, ResponseBuilder.error(-32001))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns true even after a caught exception, so handle reports the method as claimed
        // whatever happened.
        return true
    }

    /**
     * Returns true only for "getUserInfo", so a caller can offer other method names to other
     * handlers. Any exception is logged and reported as false.
     */
    override fun handle(method: String, params: Map<String, Any>?, responseExecutor: ResponseCallback?): Boolean {
        return try {
            if ("getUserInfo" == method) {
                sendUserInfo(params, responseExecutor)
                return true
            }
            false
        } catch (e: Exception) {
            LoggerTool.d(e.message)
            false
        }
    }
}
