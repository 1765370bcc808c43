/*
 * Turns URL strings into navigation for the app: its own deep-link schemes, web pages, Weex pages,
 * phone dialing and other installed apps. handleUrl is the main entry and must run on the main
 * thread. It finds a live Activity, optionally redirects to login for authorization-flagged URLs,
 * and then dispatches on the lower-cased scheme. App-scheme URLs go through handleGarlevoUrl,
 * which maps the "type" query value to an Intent. The host allow-list, Weex detection and cookie
 * helpers are shared with callers outside this object.
 */
package com.garlevo.app.utility.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.garlevo.app.business.MainActivity
import com.garlevo.app.business.navi.MapActivity
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.init.network.UrlHelper
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.jrpc.page.weex.CommonWeexActivity
import com.garlevo.app.util.ActivityLauncher
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.ToastUtils
import com.garlevo.app.util.UrlUtils
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.extensions.endsWithAny
import com.garlevo.app.extensions.getLowerCaseScheme
import com.garlevo.app.extensions.getQueryParameter2
import com.garlevo.app.extensions.hasQueryParameterValue
import com.garlevo.app.extensions.parseQueryParams
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.weex.util.WeexIntentFactory
import com.tianmao.hlcd.R
import java.util.Locale

@Suppress("unused")
object Router {
    /** 授权页面的URL标记 */
    const val URL_AUTH_FLAG = "auth=true"    //先检查登陆状态，没有登陆先去登陆，登陆成功后用户跳转include回到原页面


    /** 天喵前缀 */
    private val SCHEME_TIAN_MAO = arrayOf("hlcd", "tianmao", "weixinhbgj")

    /**
     * 动态页面, 地址
     */
    const val URL_WEEX_VALUE = "weex"
    /**
     * isWeexUrlOnline requires this key to have the value "weex" for an http(s) URL to open as a
     * Weex page.
     */
    const val URL_WEEX_KEY = "showtype"
    /**
     * When this parameter equals "1", the activity transition is disabled right after the new
     * screen is started.
     */
    const val URL_PARAM_FORBIDDEN_ANIMATED = "forbiddenanimated"

    /*--------------------------------TianMao前缀类型定义------------------------------------------------------*/

    //内嵌H5类型
    private const val TYPE_EMBED_WEB = "embedweb"

    //系统浏览器
    private const val TYPE_SYSTEM_BROWSER = "systembrowser"

    //应用市场评分引导
    private const val TYPE_APP_RATE_GUIDE = "apprateguide"

    //WEEX主页
    private const val TYPE_WEEX = "weex"

    //账户设置
    private const val TYPE_ACCOUNT_MODEL = "accountmodel"

    //主页
    private const val TYPE_HOME = "home"

    //消息通知
    private const val TYPE_MAIN_NOTIFY = "notifymain"

    //个人中心一级页面
    private const val TYPE_PERSONAL_MAIN = "personalmain"

    //用户信息
    private const val TYPE_USER_INFO = "userinfo"

    //任务列表一级页面
    private const val TYPE_MAIN_TASK = "maintask"

    //车辆导航
    private const val TYPE_CAR_NAVIGATION = "carnavigation"
    const val URL_PARAM_OPENTRACK = "opentrack"

    /*--------------------------------TianMao前缀类型定义------------------------------------------------------*/

    /**
     * Base 通用 常用参数
     */
    @JvmStatic
    fun buildCommonParam(url: String): String {
        // URLs outside the allow-list come back unchanged, so common parameters are only added for
        // trusted hosts and app schemes.
        if (!isInHostWhiteList(url)) return url
        if (url.isEmpty()) return ""

        var result = url
        try {
            //解决锚点问题
            val anchorPosition = url.indexOf("#")
            // The fragment is split off so the parameters land before it. Example: ".../p#sec"
            // becomes appendCommonParams(".../p") + "#sec". A "#" at index 0 is not split.
            result = if (anchorPosition > 0) {
                val bodyUrl = url.substring(0, anchorPosition)
                val anchorUrl = url.substring(anchorPosition)
                UrlHelper.appendCommonParams(bodyUrl) + anchorUrl
            } else {
                UrlHelper.appendCommonParams(url)
            }
        } catch (e: Exception) {
        }
        // If appendCommonParams throws, result still holds the original url.
        return result
    }

    /**
     * 拨打电话接口封装
     */
    @JvmStatic
    fun callPhone(context: Context, url: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
        context.startActivity(intent)
    }

    @Suppress("RedundantIf")
    @JvmStatic
    fun getModule(url: String?): String {
        // An explicit "hlo_module" query value wins. Otherwise app-scheme links map to "hbgj" and
        // everything else maps to "tianmao". Empty input and errors also fall back to "tianmao".
        if (url.isNullOrEmpty()) return "tianmao"

        try {
            val moduleName = UrlUtils.getQueryParam("hlo_module", url)

            return if (!moduleName.isNullOrEmpty()) {
                moduleName
            } else {
                if (isTianMaoDeepLink(url)) {
                    "hbgj"
                } else {
                    "tianmao"
                }
            }
        } catch (e: Exception) {
        }

        return "tianmao"
    }

    /*--------------------------------天喵前缀type解析------------------------------------------------------*/
    @JvmStatic
    fun handleGarlevoUrl(context: Context, url: String) {
        // The first matching branch wins, so instruction=http is honoured before any "type" value.
        // Branches that yield null (system browser, missing market app, account logout) return
        // here without starting anything.
        val intent = when {
            url.hasQueryParameterValue("instruction", "http") -> intentOfNativeWebView(context, url)
            url.hasQueryParameterValue("type", TYPE_WEEX) -> intentOfWeexUrl(url)
            url.hasQueryParameterValue("type", TYPE_EMBED_WEB) -> intentOfNativeWebView(context, url)
            url.hasQueryParameterValue("type", TYPE_SYSTEM_BROWSER) -> intentOfSystemBrowser(url, context)
            url.hasQueryParameterValue("type", TYPE_APP_RATE_GUIDE) -> intentOfMarket(context)

            url.hasQueryParameterValue("type", TYPE_PERSONAL_MAIN) -> intentOfWeexUrl(WeexUrlConfigManager.getInstance().config.mainMyWeexUrl)
            url.hasQueryParameterValue("type", TYPE_USER_INFO) -> intentOfWeexUrl(WeexUrlConfigManager.getInstance().config.mainMyWeexUrl)
            url.hasQueryParameterValue("type", TYPE_MAIN_TASK) -> intentOfWeexUrl(WeexUrlConfigManager.getInstance().config.mainTaskWeexUrl)

            url.hasQueryParameterValue("type", TYPE_ACCOUNT_MODEL) -> AccountRouter.intentOfAccount(context, url)

            url.hasQueryParameterValue("type", TYPE_MAIN_NOTIFY) -> Intent(context, MainActivity::class.java)
            url.hasQueryParameterValue("type", TYPE_HOME) -> Intent(context, MainActivity::class.java)
            url.hasQueryParameterValue("type", TYPE_CAR_NAVIGATION) -> {
                Intent(context, MapActivity::class.java).apply {
                    putExtra("deepLink", url)
                }
            }
            else -> null
        } ?: return

        // A non-Activity context cannot start an activity without a new task.
        if (context !is Activity) {
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(intent)

        // Transitions are disabled only after startActivity, so the call affects the transition
        // just triggered.
        if (url.hasQueryParameterValue(URL_PARAM_FORBIDDEN_ANIMATED, "1")) {
            ActivityLauncher.disableTransition()
        }
    }
    @JvmStatic
    @JvmOverloads
    fun handleUrl(url: String?, context: Context?, handler: UrlHandler = UrlHandler {
        // The default handler falls back to the current stack context and reports false when there
        // is none. It assumes a non-null url, which handleUrl guarantees before calling it.
        handleGarlevoUrl(context ?: ActivityStackManager.getInstance().getCurrentContext() ?: return@UrlHandler false, it!!)
        return@UrlHandler true
    }, callback: UrlCallback? = null): Boolean {
        //判断是否为主线程
        if (Looper.getMainLooper() != Looper.myLooper()) return false
        LoggerTool.d(url)
        if (url.isNullOrEmpty()) return false

        // 获取上下文Activity对象
        var contextActivity: Activity? = if (context is Activity) context else null
        if (contextActivity == null) {
            val activity = ActivityStackManager.getInstance().getCurrentActivity()
            // When the caller's context is not an Activity, the top of the activity stack is used
            // instead. A finishing or missing Activity makes the whole call report false.
            contextActivity = if (activity != null) activity.selfContext else null
        }
        if (contextActivity == null || contextActivity.isFinishing) return false

        if (url.contains(URL_AUTH_FLAG)) {
            // success is true when the user is NOT logged in. Only then is an allow-listed URL
            // sent through login with redirect back to it; logged-in users continue normal
            // routing.
            val success = !CoreUserManager.getInstance().isLoggedIn
            // 检测用户时候已经登陆, 没有登陆的话, 则先登陆.重登登陆后回到当前页面
            if (success && isInHostWhiteList(url)) {
                CoreUserManager.getInstance().loginWithRedirect(contextActivity, url)
                return true
            }
        }

        val scheme = getLowerCaseScheme(url)
        // URLs without a scheme are left entirely to the handler, and its result is returned.
        if (scheme.isNullOrEmpty()) return handler.handle(url)

        try {
            // The scheme tests use suffix and prefix matching on the lower-cased scheme rather
            // than equality.
            if (scheme.endsWithAny(*SCHEME_TIAN_MAO)) {//新天喵业务协议处理
                //内链跳转处理
                handleGarlevoUrl(contextActivity, url)
                return true
            } else if (scheme.endsWithAny("http", "https", "file")) {
                // An http(s) URL carrying showtype=weex opens in the Weex container; every other
                // http, https or file URL opens in the embedded web view.
                if (isWeexUrlOnline(url)) {
                    //必须后台地址，并且showtype字段为weex
                    openWeexActivity(contextActivity, url)
                } else {
                    openWebActivity(contextActivity, url)
                }

                return true
            } else if (scheme.startsWith("tel")) {
                callPhone(contextActivity, url)
                return true
            } else if (url.hasQueryParameterValue("type", "navigationback")) {
                //导航页面返回
                (context as? Activity)?.finish()
                return true
            } else if (openApp(contextActivity, url)) {
                callback?.onOpened()
                return true
            } else {
                // On this path the handler's return value is not propagated; execution continues
                // to the final false.
                handler.handle(url)
            }
        } catch (e: Exception) {
            // Any exception during dispatch is logged, and the call reports false.
            LoggerTool.v(e.message)
        }
        return false
    }

    /**
     * 去应用市场评分
     */
    @JvmStatic
    private fun intentOfMarket(context: Context): Intent? {
        // The market: URI is resolved against installed apps; if none can handle it, a toast is
        // shown and null is returned so nothing is started.
        val uri = Uri.parse("market://details?id=" + context.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val noSupport = intent.resolveActivity(context.packageManager) == null
        if (noSupport) {
            ToastUtils.showToast(context.getString(R.string.no_found_market), context)
            return null
        }
        return intent
    }

    @JvmStatic
    private fun intentOfNativeWebView(context: Context, url: String): Intent {
        val intent = Intent(context, JSNativeWebViewActivity::class.java)
        // Only the "url" query value is forwarded as the page to load. Without it, the web view
        // activity starts with no URL extra.
        val map = url.parseQueryParams()
        if (map != null) {
            val urlParam = map["url"]
            if (urlParam != null) {
                intent.putExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL", urlParam)
            }
        }
        return intent
    }

    @JvmStatic
    private fun intentOfSystemBrowser(url: String, context: Context): Intent? {
        try {
            val message = url.getQueryParameter2("message")
            val info = url.getQueryParameter2("url")
            // With no "message", the target opens straight away; otherwise it opens only after the
            // user confirms in the dialog. Either way null is returned, because opening is done
            // here rather than by the caller.
            if (message.isNullOrEmpty()) {
                DeviceUtils.openUrl(context, info)
            } else {
                DialogUtil.showConfirmCancelDialog(context, null, message,
                        "取消", null, "打开", { DeviceUtils.openUrl(context, info) }, null, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The module passed along comes from getModule, so a "hlo_module" value in the URL overrides
     * the default.
     */
    @JvmStatic
    fun intentOfWeexUrl(url: String?): Intent = WeexIntentFactory.createIntent(url, CommonWeexActivity::class.java, 0,
        UrlHelper.buildPlatformParam(), UrlHelper.appCorp, getModule(url))

    @JvmStatic
    fun isInHostWhiteList(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        // App-scheme and file URLs are accepted without a host check; other URLs need a non-null
        // host matching an allow-list entry.
        if (isTianMaoDeepLink(url)) return true // 天喵类型是自己的 app 内的 url, 是可信的.
        if (getLowerCaseScheme(url) == "file") return true

        val host = Uri.parse(url).host
        return HOST_WHITE_LIST.any {
            host != null && isHostMatch(host, it)
        }
    }

    private fun isHostMatch(host: String, entry: String): Boolean {
        val lowerHost = host.lowercase(Locale.ROOT)
        // Entries with a leading dot are suffix matches: "m.alpha.example" matches
        // ".alpha.example", but the bare "alpha.example" does not. All other entries must equal
        // the lower-cased host exactly.
        return if (entry.startsWith(".")) lowerHost.endsWith(entry) else lowerHost == entry
    }

    @JvmStatic
    fun isSupportJRPC(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        try {
            val host = Uri.parse(url).host
            // JRPC support uses the same host matching as the allow-list, against its own shorter
            // list; a parse failure gives false.
            return HOST_SUPPORT_JRPC.any { host != null && isHostMatch(host, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 检查是否为自己的协议
     */
    @JvmStatic
    fun isTianMaoDeepLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false

        return SCHEME_TIAN_MAO.any { url.lowercase(Locale.ROOT).startsWith(it) }
    }

    @JvmStatic
    fun isWeexUrl(url: String?): Boolean {
        return isWeexUrlOnline(url) || isWeexUrlOffline(url)
    }

    @JvmStatic
    fun isWeexUrlOffline(url: String?): Boolean {
        // Offline Weex pages are app-scheme links with type=weex, in contrast to the http(s) plus
        // showtype form checked below.
        return isTianMaoDeepLink(url) && url.hasQueryParameterValue("type", TYPE_WEEX)
    }

    @JvmStatic
    fun isWeexUrlOnline(url: String?): Boolean {
        // A null url gives a null scheme, which the nullable-receiver extension is expected to
        // reject.
        return (url?.let { getLowerCaseScheme(it) }).endsWithAny("http", "https")
                && url.hasQueryParameterValue(URL_WEEX_KEY, URL_WEEX_VALUE)
    }

    /**
     * 打开第三方应用
     */
    @JvmStatic
    private fun openApp(context: Context, thirdPartUrl: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(thirdPartUrl))
        // Once DeviceUtils reports a handler, this method returns true even when
        // queryIntentActivities finds zero matches or startActivity throws.
        if (DeviceUtils.canHandleIntent(context, intent)) {
            try {
                var size = context.packageManager
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size

                // 通过一级解析可以解析系统支持的启动项
                if (size > 1) {
                    context.startActivity(intent)
                    return true
                } else if (size == 1) {// 查找到唯一应用入口
                    context.startActivity(intent)
                    return true
                }
            } catch (e: java.lang.Exception) {
                LoggerTool.d(e.message)
            }

            return true
        }
        return false
    }

    @JvmStatic
    private fun openWebActivity(context: Context, url: String): Intent? {
        val intent = Intent(context, JSNativeWebViewActivity::class.java)
        intent.putExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL", url)

        // The Intent is built with the given context, but it is started from the current stack
        // context. If none exists, nothing opens. The return value is always null.
        val activity = ActivityStackManager.getInstance().getCurrentContext()
        if (activity != null) {
            activity.startActivity(intent)
        }
        return null
    }

    @JvmStatic
    fun openWeexActivity(context: Context, url: String) {
        val finalUrl = intentOfWeexUrl(url)

        // The animation flag is read from the original URL, not from the built Intent.
        val forbiddenanimated = url.getQueryParameter2(URL_PARAM_FORBIDDEN_ANIMATED)

        // The same new-task rule as in handleGarlevoUrl applies, because ActivityLauncher may
        // receive an application context.
        if (context !is Activity) {
            // 如果不存在 Activity 直接使用 ApplicationContext 的话，需要设置 FLAG_ACTIVITY_NEW_TASK FLAG
            finalUrl.flags = finalUrl.flags or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        ActivityLauncher.startActivity(context, { _, _, _ -> LoggerTool.d("callback") }, finalUrl, 4112)

        if (forbiddenanimated == "1") {
            ActivityLauncher.disableTransition()
        }
    }

    @JvmStatic
    fun synCookies(context: Context?, url: String?, cookies: Array<String>?) {
        // A null or empty cookie array returns before CookieSyncManager is touched.
        if (cookies.isNullOrEmpty()) return

        CookieSyncManager.createInstance(context)
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Each entry is set separately against the same url, so every string should be one
        // complete cookie.
        for (i in cookies) {
            cookieManager.setCookie(url, i)
        }

        CookieSyncManager.getInstance().sync()
    }

    /**
     * 白名单，相关适用方法:
     *
     *
     * `isInHostWhiteList`
     */
    private val HOST_WHITE_LIST = arrayOf(
            ".alpha.example",
            ".beta.example",
            ".gamma.example",
            ".delta.example",
            "203.0.113.1",
            "203.0.113.2",
            "203.0.113.3",
            "203.0.113.4",
            "203.0.113.5",
            ".epsilon.example",
            ".zeta.example",
            "203.0.113.6"
    )

    /**
     * Hosts whose pages are treated as supporting JRPC, matched by isHostMatch with the same
     * leading-dot rule.
     */
    private val HOST_SUPPORT_JRPC = arrayOf(
            "203.0.113.6",
            ".alpha.example", ".beta.example", ".gamma.example"
    )

    fun interface UrlHandler {
        // Fallback for URLs with no scheme, or with a scheme that no other branch of handleUrl
        // claims.
        fun handle(url: String?): Boolean
    }

    fun interface UrlCallback {
        /**
         * Invoked only when openApp reports that another app handled the URL.
         */
        fun onOpened()
    }
}
