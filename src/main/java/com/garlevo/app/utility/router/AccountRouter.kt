/*
 * Resolves account-related deep links into either an Intent to start or a side effect with no
 * Intent. intentOfAccount is the only public entry; it picks one private helper by testing the raw
 * URL text. Change-password and about return explicit activity Intents. Logout signs the user out
 * through CoreUserManager and hands back null, so the caller starts nothing.
 */
package com.garlevo.app.utility.router

import android.content.Context
import android.content.Intent
import com.garlevo.app.business.AboutActivity
import com.garlevo.app.business.account.SendSmsCodeActivity
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.user.session.CoreUserManager
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.HashMap

/**
 * 修改密码的路由地址: hlcd://accountmodel?type=accountmodel&businessId=changepassword
 * 注销的路由地址: hlcd://accountmodel?type=accountmodel&businessId=logout
 * 关于的路由地址: hlcd://accountmodel?type=accountmodel&businessId=appinfo
 */

object AccountRouter {
    /**
     * 解析 Params 信息
     *
     * @param urlInfo 地址信息
     * @return 参数数组
     */
    @JvmStatic
    private fun parseParams(urlInfo: String): HashMap<String, String> {
        // The whole URL is percent-decoded once here, and each value is decoded again below, so a
        // value such as "%2541" ends up as "A" rather than "%41".
        var urlInfo = urlInfo
        try {
            urlInfo = URLDecoder.decode(urlInfo, "UTF-8")
        } catch (ignored: UnsupportedEncodingException) {
        }
        // 解析 params
        val params = HashMap<String, String>()
        // When there is no "?", indexOf gives -1, so the substring starts at 0 and the whole
        // string is treated as the query.
        val paramStr = urlInfo.substring(urlInfo.indexOf("?") + 1)
        for (p in paramStr.split("&")) {
            // limit = 2 keeps any further "=" inside the value, so "a=b=c" gives key "a" and value
            // "b=c".
            val pair = p.split("=", limit = 2)
            val key = if (pair.isNotEmpty()) pair[0] else ""
            val value = if (pair.size > 1) pair[1] else ""
            try {
                // A repeated key overwrites the earlier entry, so the last occurrence wins.
                params[key] = URLDecoder.decode(value, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        return params
    }

    // 修改密码
    @JvmStatic
    private fun intentOfChangePassword(context: Context): Intent {
        return Intent(context, SendSmsCodeActivity::class.java)
    }

    //注销
    @JvmStatic
    private fun intentOfLogout(): Intent? {
        // Logout needs a live context from the activity stack; if none is current, nothing happens
        // and null is still returned.
        val activity = ActivityStackManager.getInstance().getCurrentContext()
        if (activity != null) {
            CoreUserManager.getInstance().logout(activity)
        }
        return null
    }

    // 关于
    @JvmStatic
    private fun intentOfAbout(context: Context): Intent {
        return Intent(context, AboutActivity::class.java)
    }

    /**
     * 使用方式:
     * H5 页面，点击 【修改登录密码按钮】的URL：hlcd://accountmodel?type=accountmodel&businessId=changepassword&appSysCode=h00&platform=local
     * H5 页面，点击 【注销按钮】的URL：hlcd://accountmodel?type=accountmodel&businessId=logout
     * H5 页面，点击 【关于】的URL：hlcd://accountmodel?type=accountmodel&businessId=appinfo
     */
    @JvmStatic
    fun intentOfAccount(context: Context?, url: String?): Intent? {
        if (context == null || url == null) return null

        // 解析 params
        val params = parseParams(url)
        params.remove("type")

        // Branches are chosen by a substring test on the whole raw URL and checked in order. A URL
        // containing both "changepassword" and "logout" therefore goes to change password.
        // businessId=logout yields null, because the logout branch acts immediately instead of
        // returning an Intent.
        return when {
            url.contains("changepassword") -> intentOfChangePassword(context)
            url.contains("logout") -> intentOfLogout()
            url.contains("appinfo") -> intentOfAbout(context)
            else -> null
        }
    }
}
