/*
 * Tests the QR scan page against Robolectric's camera. Each test builds the page and calls
 * surfaceCreated, then pushes a synthetic NV21 preview frame through the shadow camera's preview
 * callback. The first test goes through the scanBarcode bridge call and hands the page's result
 * back to the host activity. The others check that a URL result is routed to the web page, the
 * close event, and the isReturnResult and isNeedHandled extras. Camera permission is granted and
 * the ringer silenced before each test, inside the process reset FreshProcess provides.
 */
package com.garlevo.app.media

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.media.AudioManager
import android.os.Looper
import android.os.Vibrator
import com.garlevo.app.business.scan.ScanQRCodeActivity
import com.garlevo.app.business.test.AppInfoActivity
import com.garlevo.app.jrpc.bridge.NativeMethodHandler
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.testing.FreshProcess
import com.garlevo.app.testing.previewFrame
import com.garlevo.app.testing.waitFor
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.utility.zxing.CameraManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The scan page reads preview frames of the host camera (Robolectric's) and acts on the code found. */
@RunWith(RobolectricTestRunner::class)
class ScanQRCodeTest {
    @get:Rule
    val fresh = FreshProcess()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var host: AppInfoActivity

    @Before
    fun open() {
        shadowOf(app).grantPermissions(CAMERA)
        // silent ringer: no beep (opening the raw beep's descriptor needs java.io opened to Robolectric), vibration stays
        app.getSystemService(AudioManager::class.java).ringerMode = AudioManager.RINGER_MODE_SILENT
        host = Robolectric.buildActivity(AppInfoActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() alone does not deliver the surface callback here, so it is invoked directly. show()
     * reads the camera held by cameraManager, so this call must come first.
     */
    private fun scanPage(intent: Intent): ScanQRCodeActivity =
        Robolectric.buildActivity(ScanQRCodeActivity::class.java, intent).setup().get().apply { surfaceCreated(surfaceHolder) }

    /** An NV21 preview frame of the camera's size: white, with [text] as a QR code in the middle. */
    private fun ScanQRCodeActivity.show(text: String?) {
        val data = previewFrame(cameraManager.previewSize.x, cameraManager.previewSize.y, text)
        // The private camera field of CameraManager is read by reflection to reach the Camera
        // whose shadow can fire the preview callback; renaming that field breaks this helper.
        val camera = CameraManager::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(cameraManager) as Camera
        shadowOf(camera).invokePreviewCallback(data)
    }

    @Test
    fun bridgeScanReturnsTheCodesText() {
        var reply: Map<String, Any>? = null
        NativeMethodHandler(host).handle("scanBarcode", emptyMap(), object : ResponseCallback {
            override fun onResult(result: Map<String, Any>?, error: Map<String, Any>?) { reply = result ?: error }
            override fun onResultKeepAlive(result: Map<String, Any>?, error: Map<String, Any>?) {}
        })
        idle()
        val started = shadowOf(host).nextStartedActivityForResult
        // The bridge starts the scan page for a result under request code 3002, and the same
        // started intent is used when the result is delivered back.
        assertEquals(3002, started.requestCode)
        val scan = scanPage(started.intent)
        // The text has three spaces between its parts, but the reply asserted below has one, so
        // the inner run of spaces is collapsed before the reply.
        scan.show("工号   D1001")
        waitFor("scan result") { scan.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        // A successful scan vibrates for 200 ms even with the ringer silent.
        assertEquals(200L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        // The shadow host does not receive the result by itself. receiveResult passes the scan
        // page's result intent back, so the bridge callback can fill reply.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).resultIntent)
        assertEquals(mapOf("value" to "工号 D1001"), reply!!["result"])
    }

    @Test
    fun urlResultIsRoutedAndCloseEventEndsThePage() {
        // Launched without asking for a result, so a decoded URL opens the web page instead of
        // being returned.
        ScanQRCodeActivity.launch(host, null)
        idle()
        val scan = scanPage(shadowOf(app).nextStartedActivity)
        scan.show("https://m.example.com/invite?id=7")
        waitFor("routed page") { shadowOf(app).peekNextStartedActivity() != null }
        val web = shadowOf(app).nextStartedActivity
        assertEquals(JSNativeWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://m.example.com/invite?id=7", web.getStringExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL"))
        assertNull(shadowOf(scan).resultIntent)
        assertFalse(scan.isFinishing)
        // After routing, the page stays open until this close event is posted; idle lets the
        // handler run on the main looper.
        EventManager.getInstance().post("MODULE_COMMON_EVENT_ACTION_CLOSE_SCAN", EventParams.getInstance())
        idle()
        assertTrue(scan.isFinishing)
    }

    @Test
    fun blankFrameKeepsScanningAndReturnResultWithHandlingDoesBoth() {
        val scan = scanPage(Intent(app, ScanQRCodeActivity::class.java)
            .putExtra("isReturnResult", true).putExtra("isNeedHandled", true))
        // A blank frame holds no code. The sleep and idle give the decode time to run and confirm
        // nothing was returned, and scanning goes on so the next frame is still read.
        scan.show(null)
        Thread.sleep(200)
        idle()
        assertNull(shadowOf(scan).resultIntent)
        scan.show("https://m.example.com/a")
        waitFor("result") { shadowOf(scan).resultIntent != null }
        // With both extras set, the URL comes back under resultString, the page stays open and it
        // is also routed to a new page.
        assertEquals("https://m.example.com/a", shadowOf(scan).resultIntent.getStringExtra("resultString"))
        assertFalse(scan.isFinishing)
        waitFor("routed page") { shadowOf(app).peekNextStartedActivity() != null }
    }
}
