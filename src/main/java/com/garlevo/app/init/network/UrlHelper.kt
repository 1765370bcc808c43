/*
 * Builds client identification strings and adds them as query parameters to URLs. buildDeviceInfo
 * produces a JSON object with OS, model, channel and root status, and buildPlatformParam produces
 * a comma-joined summary. appendCommonParams feeds both builders into the URL, together with the
 * account, version, channel, notch size and model. Both builders return an empty string when
 * anything throws. appendCommonParams returns the input URL unchanged when it fails or when the
 * URL does not qualify.
 */
package com.garlevo.app.init.network

import android.net.Uri
import android.os.Build
import com.garlevo.app.init.network.param.UrlParamUtils
import com.garlevo.app.util.ChannelHelper
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.RootChecker
import com.garlevo.app.util.notch.NotchProvider
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.router.Router
import java.net.URLEncoder
import org.json.JSONObject

object UrlHelper {
    /**
     * Fixed value that appendCommonParams sends as the appCorp parameter.
     */
    @JvmStatic
    val appCorp: String
        get() = "hlcd_tianmao"

    /**
     * 构建设备信息参数
     * 输出: {"name":"tianmao","module":"tianmao","hbgjVer":"1.9","os":"android","osVer":"xxx","model":"xxx","source":"xxx","root":"0或1"}
     */
    @JvmStatic
    fun buildDeviceInfo(urlEncode: Boolean): String {
        val json = JSONObject()
        try {
            json.put("name", "tianmao")
            json.put("module", "tianmao")
            json.put("hbgjVer", "1.9")
            json.put("os", "android")
            // Commas in the OS version, model and channel become dots, so a model "A,B" is stored
            // as "A.B".
            json.put("osVer", Build.VERSION.RELEASE.replace(",", "."))
            json.put("model", Build.MODEL.replace(",", "."))
            json.put("source", ChannelHelper.getChannel().replace(",", "."))
            json.put("root", if (RootChecker.isRooted()) "1" else "0")
            // appendCommonParams passes true, so the JSON braces and quotes are percent-encoded
            // before they go into a query string.
            return if (urlEncode) {
                URLEncoder.encode(json.toString(), "UTF-8")
            } else {
                json.toString()
            }
        } catch (e: Exception) {
            LoggerTool.e("Url", "", e)
        }
        // Reached only after an exception, so callers get an empty string and never a half-built
        // JSON.
        return ""
    }

    /**
     * 构建平台参数字符串
     * 输出: "source,osVer,tianmao,1.9,encodedModel"
     */
    @JvmStatic
    fun buildPlatformParam(): String {
        try {
            val source = ChannelHelper.getChannel().replace(",", ".")
            val osVer = DeviceUtils.getOsVersion()
            // Build.MODEL + "" turns a null model into the text "null"; URLEncoder writes spaces
            // as plus signs, so "Pixel 7" becomes "Pixel+7".
            val model = URLEncoder.encode(Build.MODEL + "", "UTF-8").replace(",", ".")
            // With channel "ch", OS version "13" and model "Pixel 7", the result is
            // "ch,13,tianmao,1.9,Pixel+7"; the field order is fixed.
            return "$source,$osVer,tianmao,1.9,$model"
        } catch (e: Exception) {
            LoggerTool.e("Url", "", e)
        }
        return ""
    }

    fun appendCommonParams(url: String): String {
        try {
            val uri = Uri.parse(url)
            val platForm = uri.getQueryParameter("p")
            val userId = uri.getQueryParameter("userid")
            val cver = uri.getQueryParameter("cver")
            val source = uri.getQueryParameter("source")
            val hloPlatform = uri.getQueryParameter("hlo_platform")
            val notchscreenheight = uri.getQueryParameter("notchscreenheight")
            val notchscreenwidth = uri.getQueryParameter("notchscreenwidth")
            // The URL is rewritten only when it has no "p" parameter and its host passes the
            // whitelist, so a URL already processed once is returned as is.
            if (platForm.isNullOrEmpty() && Router.isInHostWhiteList(url)) {
                val sb = StringBuilder(url)
                if (!url.contains("?")) {
                    sb.append("?")
                } else if (!url.endsWith("&") && !url.endsWith("?")) {
                    sb.append("&")
                }
                // Parameters the URL already carries are kept and not appended again; userid is
                // left out when there is no account.
                if (userId.isNullOrEmpty()) {
                    val account = CoreUserManager.getInstance().account
                    if (!account.isNullOrEmpty()) {
                        sb.append(UrlParamUtils.buildQueryParam("userid", account))
                    }
                }
                if (cver.isNullOrEmpty()) {
                    sb.append(UrlParamUtils.buildQueryParam("cver", "1.9"))
                }
                if (source.isNullOrEmpty()) {
                    sb.append(UrlParamUtils.buildQueryParam("source", ChannelHelper.getChannel()))
                }
                // Always true inside this block, because the outer check already required an empty
                // "p".
                if (platForm.isNullOrEmpty()) {
                    sb.append(UrlParamUtils.buildQueryParam("p", buildPlatformParam()))
                }
                if (hloPlatform.isNullOrEmpty()) {
                    sb.append(UrlParamUtils.buildQueryParam("hlo_platform",
                        buildDeviceInfo(true)))
                }
                // Notch sizes are added only on devices with a notch.
                if (NotchProvider.hasNotch) {
                    if (notchscreenheight.isNullOrEmpty()) {
                        sb.append(UrlParamUtils.buildQueryParam("notchscreenheight",
                            NotchProvider.notchHeight.toString()))
                    }
                    if (notchscreenwidth.isNullOrEmpty()) {
                        sb.append(UrlParamUtils.buildQueryParam("notchscreenwidth",
                            NotchProvider.notchWidth.toString()))
                    }
                }
                // platform and appCorp are appended without checking whether the URL already has
                // them.
                val platformParam = UrlParamUtils.buildQueryParam("platform",
                    URLEncoder.encode(Build.MODEL + "", "UTF-8"))
                sb.append(platformParam)
                sb.append(UrlParamUtils.buildQueryParam("appCorp", appCorp))
                // Drop the trailing separator left by the last appended parameter
                return sb.substring(0, sb.length - 1)
            }
        } catch (e: Exception) {
            // Any failure is logged at debug level, and the original URL is returned below.
            LoggerTool.d(e.message)
        }
        return url
    }
}
