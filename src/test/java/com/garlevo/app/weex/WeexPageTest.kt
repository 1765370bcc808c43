/*
 * Robolectric tests of Weex pages in CommonWeexActivity. A bundle served by the backend is opened
 * through the router from a web page, and the page's script is imitated by calling the hlone
 * module's sendToNative with a JSON envelope and a callback that keeps what it gets. Messages the
 * native side pushes are read from the instance's firedEvents as sendToWeex events, filtered by
 * method. The instance is reached by reflection through the activity's delegate field and the
 * delegate's weexApi field.
 */
package com.garlevo.app.weex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.business.face.FaceVerificationActivity
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.jrpc.page.web.WebViewBaseActivity
import com.garlevo.app.jrpc.page.weex.BaseWeexDelegate
import com.garlevo.app.jrpc.page.weex.CommonWeexActivity
import com.garlevo.app.net.BackendRule
import com.garlevo.app.service.ServiceCar
import com.garlevo.app.testing.waitFor
import com.garlevo.app.utility.router.Router
import com.garlevo.app.weex.api.GarleVoHLOneApi
import com.taobao.weex.WXSDKEngine
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.ui.action.BasicComponentData
import com.taobao.weex.ui.component.WXComponent
import com.tianmao.hlcd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WeexPageTest {
    @get:Rule
    val rule = BackendRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun init() = AppInitializer.initDeferredUI(app)

    /** The page's script: hlone.sendToNative(data, callback); returns what the callback got. */
    private fun WXSDKInstance.send(data: String): Any? {
        var got: Any? = null
        (getModule("hlone") as GarleVoHLOneApi).sendToNative(data, object : JSCallback {
            override fun invoke(d: Any?) { got = d }
            // Both callback kinds store the payload, so the last call made before idle wins; null
            // means no reply by then.
            override fun invokeAndKeepAlive(d: Any?) { got = d }
        })
        // Handlers that answer through the main looper run before the result is read.
        shadowOf(Looper.getMainLooper()).idle()
        return got
    }

    private fun CommonWeexActivity.instance(): WXSDKInstance {
        val d = javaClass.getDeclaredField("delegate").apply { isAccessible = true }.get(this)
        return BaseWeexDelegate::class.java.getDeclaredField("weexApi").apply { isAccessible = true }.get(d) as WXSDKInstance
    }

    /** Events the native side sent to the page (sendToWeex) with this method. */
    private fun WXSDKInstance.events(method: String) = synchronized(firedEvents) { firedEvents.toList() }
        .filter { it.first == "sendToWeex" && it.second["method"] == method }.map { it.second }

    private fun openRendered(intent: Intent): CommonWeexActivity {
        val a = Robolectric.buildActivity(CommonWeexActivity::class.java, intent).setup().get()
        val container = a.findViewById<ViewGroup>(R.id.wx_container)
        // Rendering is taken as done once the container has a child.
        waitFor("render") { container.childCount > 0 }
        return a
    }

    private fun openByUrl(): CommonWeexActivity {
        rule.backend.putStatic("/weex/task.js", "// bundle".toByteArray())
        // opened from a web page, as a link there would
        val from = Robolectric.buildActivity(JSNativeWebViewActivity::class.java, Intent(app, JSNativeWebViewActivity::class.java)
            .putExtra(WebViewBaseActivity.INTENT_EXTRA_URL, "https://m.alpha.example/")).setup().get()
        // The showtype=weex query sends the link to a Weex page rather than a web page.
        assertTrue(Router.handleUrl("${rule.backend.url()}/weex/task.js?showtype=weex", from))
        return openRendered(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun urlPageRendersTalksToHandlersAndGetsEvents() {
        val a = openByUrl()
        assertTrue((a.findViewById<ViewGroup>(R.id.wx_container).getChildAt(0) as TextView).text.contains("/weex/task.js"))
        val wx = a.instance()
        // Opening fires exactly one resume event.
        assertEquals(1, wx.events("resume").size)
        assertEquals(mapOf("result" to mapOf("value" to "OK")),
            wx.send("""{"method":"storage","params":{"action":"set","key":"k","value":"v"},"id":"1"}"""))
        // the module's method filter
        assertEquals(-32602, ((wx.send("""{"method":"evalAnything","id":"2"}""") as Map<*, *>)["error"] as Map<*, *>)["code"])
        wx.send("""{"method":"updateHeaderRightBtn","params":{"action":"show","text":"更多","data":{"k":"v"}},"id":"3"}""")
        a.findViewById<View>(R.id.btn_right).performClick()
        // The tap fires headerRightBtnClick carrying the button's data as params.
        assertEquals(mapOf("k" to "v"), wx.events("headerRightBtnClick").single()["params"])
    }

    @Test
    fun weexOnlyHandlers() {
        val wx = openByUrl().instance()
        wx.send("""{"method":"startFaceVerify","params":{"faceAuth":"1"},"id":"1"}""")
        assertEquals(FaceVerificationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With RECORD_AUDIO granted, startRecord replies "2" and starts ServiceCar with the action
        // startRecord.
        assertEquals(mapOf("result" to mapOf("value" to "2")), wx.send("""{"method":"startRecord","params":{"orderId":"O2001"},"id":"2"}"""))
        val start = shadowOf(app).nextStartedService
        assertEquals(ServiceCar::class.java.name, start.component!!.className)
        assertEquals("startRecord", start.getStringExtra("action"))
        wx.send("""{"method":"stopRecord","id":"3"}""")
        assertEquals("stopRecord", shadowOf(app).nextStartedService.getStringExtra("action"))
        // The change details are a JSON string nested inside the params.
        wx.send("""{"method":"showAppointmentOrderChangeAlert","params":{"orderId":"O2001","orderCarpoolId":"C1","changeType":"2",
            "orderModifyConfirmationInfo":"{\"serviceTime\":\"12月16日09:00\"}"},"id":"4"}""")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backAsksThePageThenFinishesAfter500ms() {
        val a = openByUrl()
        val wx = a.instance()
        a.onBackPressed()
        // The first press asks the page, whose back event has one id to answer.
        val id = wx.events("back").single()["id"]
        wx.send("""{"id":"$id","result":{"preventDefault":true}}""")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Answered with preventDefault true, the page stays open after 600 ms.
        assertFalse(a.isFinishing)
        a.onBackPressed()
        // The second press goes unanswered: open at 400 ms, finishing by 550 ms, so it ends on its
        // own after about 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertFalse(a.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertTrue(a.isFinishing)
    }

    @Test
    fun componentsTakeTheirProps() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val wx = WXSDKInstance(a)
        // Each component is built from the engine's registry through its constructor taking the
        // instance, a parent, here null, and component data.
        fun component(type: String) = WXSDKEngine.getComponents()[type]!!.constructors
            .first { it.parameterTypes.size == 3 && it.parameterTypes[2] == BasicComponentData::class.java }
            .newInstance(wx, null, BasicComponentData("r1", type)) as WXComponent<*>
        // setProperty is reached by reflection so props can be set without a render.
        val setProperty = WXComponent::class.java.getDeclaredMethod("setProperty", String::class.java, Any::class.java)
            .apply { isAccessible = true }
        val rich = component("hl-rich-text")
        setProperty.invoke(rich, "text", """去<a href="openRule">规则</a>""")
        val text = (rich.hostView as TextView).text as android.text.Spanned
        // Tags are stripped from the text while the link becomes one clickable span.
        assertEquals("去规则", text.toString())
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(rich.hostView)
        // Clicking the span fires onclick with the link's href as value.
        assertEquals(mapOf("value" to "openRule"), wx.firedEvents.single { it.first == "onclick" }.second)
        val circle = component("hl-circle-progress")
        assertTrue(setProperty.invoke(circle, "progress", "40") as Boolean)
        setProperty.invoke(circle, "progress", "140")
        // 140, over 100, leaves the stored progress at 40.
        assertEquals(40f, circle.hostView.javaClass.getDeclaredField("progress").apply { isAccessible = true }.get(circle.hostView))
    }
}
