/*
 * Robolectric tests of the web page bridge: a JSNativeWebViewActivity is opened on a URL, and the
 * page's script is imitated by calling the JSNativeBridge registered as NativeAPI with JSON-RPC
 * 2.0 envelopes. Replies come back as the javascript the app evaluates, which reply turns back
 * into a JSONObject; handlers that answer off the main thread are awaited by id. nextId is shared
 * by call and the hand-built envelopes, so each request has a fresh id a test can match. The tests
 * cover routing, the host gate, error codes, storage, each handler group, a native HTTP request,
 * dialogs, logout and the back key.
 */
package com.garlevo.app.web

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.garlevo.app.business.account.LoginActivity
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.jrpc.JSNativeBridge
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.jrpc.page.web.WebViewBaseActivity
import com.garlevo.app.core.control.RequestView
import com.garlevo.app.core.control.actionsheet.ActionSheetItemContainerView
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.net.BackendRule
import com.garlevo.app.net.await
import com.garlevo.app.testing.waitFor
import com.garlevo.app.trip.clickDialog
import com.garlevo.app.trip.dialogShowing
import com.garlevo.app.trip.signIn
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.user.session.UserStorage
import com.garlevo.app.util.dialog.model.DialogContent
import com.garlevo.app.utility.router.Router
import com.tianmao.hlcd.R
import org.json.JSONObject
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    @get:Rule
    val rule = BackendRule()

    private val page = "https://m.alpha.example/driver/index.html"
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Pre-incremented before use, so the first request of a test carries id 1.
     */
    private var nextId = 0

    /**
     * Runs the main looper's queued tasks, so replies posted there are evaluated before the test
     * reads them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(url: String = page): JSNativeWebViewActivity = Robolectric.buildActivity(JSNativeWebViewActivity::class.java,
        Intent(app, JSNativeWebViewActivity::class.java).putExtra(WebViewBaseActivity.INTENT_EXTRA_URL, url)).setup().get()

    /** The page's script: NativeAPI.sendToNative(envelope); returns the reply the app evaluates (null: none). */
    private fun JSNativeWebViewActivity.send(envelope: String): JSONObject? {
        val web = shadowOf(webView)
        val before = web.lastEvaluatedJavascript
        (web.getJavascriptInterface("NativeAPI") as JSNativeBridge).sendToNative(envelope)
        idle()
        val js = web.lastEvaluatedJavascript
        // References are compared, not text: an unchanged reference means nothing new was
        // evaluated and gives null, while a new reply with the same text as the last still counts.
        return if (js == null || js === before) null else reply(js)
    }

    /**
     * With params null the params member is left out; call("storage", "{}") as a test's first call
     * sends {"jsonrpc":"2.0","method":"storage","params":{},"id":"1"}.
     */
    private fun JSNativeWebViewActivity.call(method: String, params: String? = null) =
        send("""{"jsonrpc":"2.0","method":"$method",${params?.let { "\"params\":$it," } ?: ""}"id":"${++nextId}"}""")

    /** Undoes the JS string-literal escaping of javascript:NativeAPI.sendToJavaScript('...'). */
    private fun reply(js: String): JSONObject {
        val body = js.removePrefix("javascript:NativeAPI.sendToJavaScript('").removeSuffix("');")
        // A single quote with no backslash before it would end the JS string literal early, so the
        // reply would not reach the page whole.
        assertFalse("unescaped quote in $body", Regex("(?<!\\\\)'").containsMatchIn(body))
        // Each backslash and the character after it become that character, except n, r and f,
        // which become control characters; the body {\"id\":\"1\"} becomes {"id":"1"}.
        val text = Regex("\\\\(.)").replace(body) { m ->
            when (val c = m.groupValues[1]) { "n" -> "\n"; "r" -> "\r"; "f" -> "\u000c"; else -> c }
        }
        return JSONObject(text)
    }

    /** Waits (bounded) for the reply with this id from work done off the main thread. */
    private fun JSNativeWebViewActivity.awaitReply(id: Int): JSONObject {
        val web = shadowOf(webView)
        // The id is looked for with escaped quotes, as it appears inside the literal, such as
        // \"5\".
        waitFor("reply $id") { web.lastEvaluatedJavascript?.contains("\\\"$id\\\"") == true }
        // The id check confirms the last evaluated reply belongs to this request and not to a
        // later one.
        return reply(web.lastEvaluatedJavascript).also { assertEquals("$id", it.getString("id")) }
    }

    private fun login() {
        // Sets a user in CoreUserManager directly, with no backend sign-in, so handlers see a
        // signed-in user with account driver01.
        CoreUserManager.getInstance().setUser(User(token = "tok-1", account = "driver01"))
    }

    @Test
    fun routerOpensPageWithParamsHeaderTitleAndClose() {
        login()
        val first = open()
        // handleUrl only starts an intent; the test builds the activity from it to see what the
        // new page loads.
        assertTrue(Router.handleUrl("$page?x=1", first))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("$page?x=1", intent.getStringExtra(WebViewBaseActivity.INTENT_EXTRA_URL))
        val a = Robolectric.buildActivity(JSNativeWebViewActivity::class.java, intent).setup().get()
        val web = shadowOf(a.webView)
        // The common parameters are appended after the URL's own query with an ampersand.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.startsWith("$page?x=1&"))
        assertTrue(web.lastAdditionalHttpHeaders["Authorization"]!!.startsWith("Basic "))
        web.webChromeClient.onReceivedTitle(a.webView, "行程")
        assertEquals("行程", a.titleView.text.toString())
        // A progress of 40 must show the title progress bar.
        web.webChromeClient.onProgressChanged(a.webView, 40)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.titleProgress).visibility)
        a.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(a.isFinishing)
        // another host: no common parameters, no token
        val other = shadowOf(open("https://www.example.org/a").webView)
        // On another host the URL loads as given and no Authorization header is sent.
        assertEquals("https://www.example.org/a", other.lastLoadedUrl)
        assertNull(other.lastAdditionalHttpHeaders?.get("Authorization"))
    }

    @Test
    fun hostGateUnknownMethodAndErrorCodes() {
        // On another host even a known method gets no reply at all.
        assertNull(open("https://www.example.org/a").call("getDeviceInfo"))
        val a = open()
        assertTrue(a.call("getDeviceInfo")!!.getJSONObject("result").length() > 0)
        // An unknown method gets no reply, not an error.
        assertNull(a.call("noSuchMethod"))
        val bad = a.call("storage", "{}")!!
        // The error reply echoes the request's id and version.
        assertEquals(nextId.toString(), bad.getString("id"))
        assertEquals("2.0", bad.getString("jsonrpc"))
        assertEquals(-1002, bad.getJSONObject("error").getInt("code"))
        // Empty params give -1002, a key with no action gives -32602, addNotification without a
        // name gives 1, and getUserInfo with no user set in this test gives -32001.
        assertEquals(-32602, a.call("storage", """{"key":"k"}""")!!.getJSONObject("error").getInt("code"))
        assertEquals(1, a.call("addNotification", """{"x":"1"}""")!!.getJSONObject("error").getInt("code"))
        assertEquals(-32001, a.call("getUserInfo")!!.getJSONObject("error").getInt("code"))
    }

    @Test
    fun storageSetGetRemoveWithEscaping() {
        val a = open()
        // A single quote, double quotes, a backslash and a newline, each of which must survive the
        // JS-literal escaping that reply undoes.
        val tricky = "it's \"q\" \\ end\nline"
        assertEquals("OK", a.call("storage", """{"action":"set","key":"k","value":${JSONObject.quote(tricky)}}""")!!
            .getJSONObject("result").getString("value"))
        assertEquals(tricky, a.call("storage", """{"action":"get","key":"k"}""")!!.getJSONObject("result").getString("value"))
        a.call("storage", """{"action":"remove","key":"k"}""")
        // optString gives an empty string both for an absent value and for an empty one, so either
        // passes after remove.
        assertEquals("", a.call("storage", """{"action":"get","key":"k"}""")!!.getJSONObject("result").optString("value"))
        // diskStorage takes save and read where storage takes set and get.
        assertEquals("OK", a.call("diskStorage", """{"action":"save","key":"d","value":"v"}""")!!.getJSONObject("result").getString("value"))
        assertEquals("v", a.call("diskStorage", """{"action":"read","key":"d"}""")!!.getJSONObject("result").getString("value"))
    }

    @Test
    fun oneMethodOfEachGroup() {
        login()
        val a = open()
        // dialogs
        val id = ++nextId
        // alert is sent by hand because its reply comes only after a dialog button is tapped.
        a.send("""{"method":"alert","params":{"title":"t","message":"m","btn_text":"好"},"id":"$id"}""")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        val alert = reply(shadowOf(a.webView).lastEvaluatedJavascript)
        assertEquals("$id", alert.getString("id"))
        // The tv_cancel button answers with value "1".
        assertEquals("1", alert.getJSONObject("result").getString("value"))
        // page control
        a.call("updateTitle", """{"text":"新标题"}""")
        assertEquals("新标题", a.titleView.text.toString())
        // device
        a.call("copyToClipboard", """{"text":"abc"}""")
        assertEquals("abc", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // user
        assertEquals("driver01", a.call("getUserInfo")!!.getJSONObject("result").getString("account"))
        // images
        val png = File.createTempFile("img", ".png").also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }
        val img = ++nextId
        // getImageInfo answers off the main thread, hence awaitReply rather than send's return
        // value.
        a.send("""{"method":"getImageInfo","params":{"imageurl":"${png.path}"},"id":"$img"}""")
        assertEquals("3", a.awaitReply(img).getJSONObject("result").getString("width"))
        // permissions
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The type is a comma list: the granted CAMERA reports "1" and Contact, not granted,
        // reports "2".
        val status = a.call("getSystemPrivacyAuthorizationStatus", """{"type":"Camera,Contact"}""")!!
            .getJSONObject("result").getJSONObject("status")
        assertEquals("1", status.getString("Camera"))
        assertEquals("2", status.getString("Contact"))
        // notifications: the subscription gets what another page sends
        val sub = ++nextId
        a.send("""{"method":"addNotification","params":{"name":"orderChanged"},"id":"$sub"}""")
        // The value is a JSON string, and the subscriber receives it parsed into an object.
        a.call("sendNotification", """{"name":"orderChanged","value":"{\"n\":2}"}""")
        idle()
        // After idle the last evaluated script is the notification, sent as a reply to the
        // addNotification id, not the sendNotification reply.
        val note = reply(shadowOf(a.webView).lastEvaluatedJavascript)
        assertEquals("$sub", note.getString("id"))
        assertEquals(2, note.getJSONObject("result").getInt("n"))
    }

    @Test
    fun createHBHttpRequestGoesThroughApiClient() {
        val phone = "13800000001"
        ApiClient.fetchEntity2("/send/code", Empty::class.java, mapOf("phone" to phone)).await()
        // Signs in through the backend: a code is requested, then used to log in, so the request
        // below carries a real session.
        CoreUserManager.getInstance().setUser(ApiClient.fetchData("/phone/login", User::class.java,
            mapOf("phone" to phone, "code" to rule.backend.lastSmsCode(phone))).await())
        val a = open()
        val id = ++nextId
        a.send("""{"method":"createHBHttpRequest","params":{"url":"/order/detail","method":"POST","params":{"order_id":"O2001"}},"id":"$id"}""")
        val res = a.awaitReply(id).getJSONObject("result")
        // The result holds the backend's whole response: its code, and its data with the order
        // inside another data.
        assertEquals(1, res.getInt("code"))
        assertEquals("2", res.getJSONObject("data").getJSONObject("data").getString("orderStatus"))
    }

    @Test
    fun loadingDialogAndTableSheetLeaveNothingBehind() {
        val a = open()
        val wait = RequestView.newInstance("加载中", false, a, true)
        wait.showLoadingDialog()
        assertTrue(wait.dialog.isShowing)
        // The page finishes before hideLoadingDialog, which must still dismiss the dialog.
        a.finish() // the page is left while the request runs
        wait.hideLoadingDialog()
        assertFalse(wait.dialog.isShowing)
        // a list shown again with another choice has only that row checked
        val items = List(3) { DialogContent().apply { title = "$it" } }
        val sheet = ActionSheetItemContainerView(a)
        sheet.initTableActionSheetList(items, null, 0)
        // The second call must clear row 0, checked by the first; the checked state is held in
        // isCancelable.
        sheet.initTableActionSheetList(items, null, 2)
        assertEquals(listOf(false, false, true), items.map { it.isCancelable })
    }

    @Test
    fun logoutAsksOnThePageThenEndsOnLogin() {
        rule.signIn()
        val a = open()
        // logout replies true at once, before the user confirms.
        assertTrue(a.call("logout")!!.getJSONObject("result").getBoolean("result"))
        waitFor("confirm") { dialogShowing("确定退出登录吗？") }
        clickDialog("退出")
        waitFor("page closed") { a.isFinishing }
        // Confirming finishes the page, starts LoginActivity and clears the stored user.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(UserStorage.loadUser())
    }

    @Test
    fun backAsksThePageFirst() {
        val a = open()
        val web = shadowOf(a.webView)
        val jsBridge = web.getJavascriptInterface("JSBridge")
        val doNativeBack = jsBridge.javaClass.getMethod("doNativeBack", String::class.java).apply { isAccessible = true }
        fun press(): JSONObject {
            // The back key makes the page evaluate a call to JSBridge.doNativeBack; the test
            // answers as the page would by invoking it.
            a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertTrue(web.lastEvaluatedJavascript.contains("JSBridge.doNativeBack"))
            doNativeBack.invoke(jsBridge, "[object Function]")
            idle()
            // The app then sends a back request to the page, whose id the reply below must carry.
            return reply(web.lastEvaluatedJavascript).also { assertEquals("back", it.getString("method")) }
        }
        // preventDefault "true" keeps the page open; "false" lets it finish.
        a.send("""{"id":"${press().getString("id")}","result":{"preventDefault":"true"}}""")
        assertFalse(a.isFinishing)
        a.send("""{"id":"${press().getString("id")}","result":{"preventDefault":"false"}}""")
        assertTrue(a.isFinishing)
    }
}
