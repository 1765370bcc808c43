/*
 * Checks the link targets of Router.handleUrl and its host-whitelist helpers, using a HostPage
 * built on first use. route() asserts that the router accepted the link, drains the main looper
 * and returns the next activity start, so null means the link was handled without opening a page.
 * Each test sets the user it needs through CoreUserManager before routing.
 */
package com.garlevo.app.shell

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import com.garlevo.app.business.AboutActivity
import com.garlevo.app.business.MainActivity
import com.garlevo.app.business.account.LoginActivity
import com.garlevo.app.business.account.SendSmsCodeActivity
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.navi.MapActivity
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.jrpc.page.weex.CommonWeexActivity
import com.garlevo.app.testing.FreshProcess
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RouterTest {
    @get:Rule
    val fresh = FreshProcess()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the page is created on the first route, after the test has set its user.
     */
    private val page by lazy { Robolectric.buildActivity(HostPage::class.java).setup().get() }
    private val webUrl = "com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL"

    private fun route(url: String): Intent? {
        // handleUrl must return true for every link routed here; the URL serves as the failure
        // message.
        assertTrue(url, Router.handleUrl(url, page))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun target(url: String) = route(url)?.component?.className

    @Test
    fun routingTableOpensEachPage() {
        CoreUserManager.getInstance().setUser(User(token = "tok-1", account = "driver01"))
        val weex = CommonWeexActivity::class.java.name
        // Three forms reach the Weex page: type weex with an encoded script URL, a known type
        // under another scheme, and an https link marked showtype=weex.
        assertEquals(weex, target("hlcd://page?type=weex&url=http%3A%2F%2Fm.alpha.example%2Fa.js"))
        assertEquals(weex, target("tianmao://x?type=personalmain"))
        assertEquals(weex, target("https://m.alpha.example/b.js?showtype=weex"))
        // home and notifymain both open MainActivity whatever the scheme.
        assertEquals(MainActivity::class.java.name, target("hlcd://x?type=home"))
        assertEquals(MainActivity::class.java.name, target("weixinhbgj://x?type=notifymain"))
        assertEquals(AboutActivity::class.java.name, target("hlcd://accountmodel?type=accountmodel&businessId=appinfo"))
        assertEquals(SendSmsCodeActivity::class.java.name, target("hlcd://accountmodel?type=accountmodel&businessId=changepassword"))
        // The navigation page receives the whole link, unchanged, in its deepLink extra.
        val nav = route("hlcd://x?type=carnavigation&opentrack=1")!!
        assertEquals(MapActivity::class.java.name to "hlcd://x?type=carnavigation&opentrack=1", nav.component!!.className to nav.getStringExtra("deepLink"))
        // embedweb decodes its url parameter and passes it as the web page's URL.
        assertEquals("http://m.beta.example/h5", route("hlcd://x?type=embedweb&url=http%3A%2F%2Fm.beta.example%2Fh5")!!.getStringExtra(webUrl))
        // Plain http and file URLs open the web page with the URL unchanged.
        for (url in listOf("http://anything.test/p", "file:///android_asset/x.html")) {
            val web = route(url)!!
            assertEquals(JSNativeWebViewActivity::class.java.name to url, web.component!!.className to web.getStringExtra(webUrl))
        }
        // A tel link opens the dialer with the number; no call is placed.
        val dial = route("tel:10086")!!
        assertEquals(Intent.ACTION_DIAL to "tel:10086", dial.action to dial.dataString)
        // the system browser opens only when one is installed
        assertNull(route("hlcd://x?type=systembrowser&url=http%3A%2F%2Fout.test%2F"))
        // Registering an activity for the decoded URL lets the same systembrowser link now start
        // ACTION_VIEW.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://out.test/")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        assertEquals(Intent.ACTION_VIEW to "http://out.test/", route("hlcd://x?type=systembrowser&url=http%3A%2F%2Fout.test%2F")!!.let { it.action to it.dataString })
    }

    @Test
    fun authLinkSendsLoggedOutDriverToLoginButOnlyForTrustedHosts() {
        // An empty token counts as logged out.
        CoreUserManager.getInstance().setUser(User(token = "", account = "driver01"))
        // With auth set, a logged-out driver goes to login for an app link or a whitelisted host,
        // while a host outside the whitelist opens as a web page with no login.
        assertEquals(LoginActivity::class.java.name, target("hlcd://x?type=home&auth=true"))
        assertEquals(LoginActivity::class.java.name, target("https://m.alpha.example/p?auth=true"))
        assertEquals(JSNativeWebViewActivity::class.java.name, target("https://alpha.example.evil.test/p?auth=true"))
        CoreUserManager.getInstance().setUser(User(token = "tok-1", account = "driver01"))
        // Once logged in, the auth flag no longer diverts the link.
        assertEquals(MainActivity::class.java.name, target("hlcd://x?type=home&auth=true"))
    }

    @Test
    fun hostWhiteList() {
        // The host match ignores case; an IP with a port passes, and so do app-scheme and file
        // URLs.
        assertTrue(Router.isInHostWhiteList("https://M.Alpha.Example/x"))
        assertTrue(Router.isInHostWhiteList("http://203.0.113.1:8080/x"))
        assertTrue(Router.isInHostWhiteList("hlcd://anything"))
        assertTrue(Router.isInHostWhiteList("file:///sdcard/x.html"))
        // A host that only contains or ends with a listed name fails, as does an IP that only
        // shares a prefix with a listed one.
        assertFalse(Router.isInHostWhiteList("https://alpha.example.evil.test/x"))
        assertFalse(Router.isInHostWhiteList("https://evilalpha.example/x"))
        assertFalse(Router.isInHostWhiteList("https://203.0.113.10/x"))
        // JRPC support is decided per host, apart from the whitelist.
        assertFalse(Router.isSupportJRPC("https://m.delta.example/x"))
        assertTrue(Router.isSupportJRPC("https://m.gamma.example/x"))
        // Links outside the whitelist come back unchanged; for a whitelisted one the query goes
        // before the fragment, so #top stays last.
        assertEquals("https://evil.test/x?a=1", Router.buildCommonParam("https://evil.test/x?a=1"))
        assertTrue(Router.buildCommonParam("https://m.alpha.example/x#top").let { it.startsWith("https://m.alpha.example/x?") && it.endsWith("#top") })
    }

    @Test
    fun accountLogoutAsksFirst() {
        CoreUserManager.getInstance().setUser(User(token = "tok-1", account = "driver01"))
        // Logout starts no page: it shows a confirm dialog and leaves the user logged in until
        // that is answered.
        assertNull(route("hlcd://accountmodel?type=accountmodel&businessId=logout"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(CoreUserManager.getInstance().isLoggedIn)
    }
}
