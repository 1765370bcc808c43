/*
 * Drives the runtime permission flow on an AboutActivity. Requests go through PermissionHelper or
 * the SystemPermissionHandler bridge, and dialogs are read with ShadowDialog. answer() plays the
 * system's reply by setting the grant state and rationale, then calling
 * onRequestPermissionsResult. A denial where rationale is false leads to the settings dialog and
 * is remembered, while a denial with rationale is a plain denial. Prompt throttle stamps live in
 * the SETTING_PERMISSION_TIME MMKV store, keyed by page or scene and permission groups, and tests
 * write -1 there to clear an earlier stamp. Outcomes collect in results for the listener and
 * replies for the bridge.
 */
package com.garlevo.app.perm

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garlevo.app.business.AboutActivity
import com.garlevo.app.business.scan.ScanQRCodeActivity
import com.garlevo.app.common.permission.PermissionHelper
import com.garlevo.app.configure.NativePermissionManager
import com.garlevo.app.jrpc.bridge.SystemPermissionHandler
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener
import com.garlevo.app.testing.FreshProcess
import com.garlevo.app.util.storage.mmkv.MmkvStorage
import com.garlevo.app.utility.permission.entity.PermissionPromptConfig
import com.google.gson.Gson
import com.tianmao.hlcd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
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
import org.robolectric.shadows.ShadowDialog

/** A page asks through common.permission.PermissionHelper; the system's answer comes back through the page. */
@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {
    @get:Rule
    val fresh = FreshProcess()
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var page: Activity
    private val results = mutableListOf<String>()
    private val listener = object : GrantListener {
        override fun onGranted(perms: List<String>) { results += "granted$perms" }
        override fun onDenied(perms: List<String>) { results += "denied$perms" }
    }
    private val mmkv get() = MmkvStorage.getInstance().getMmkv("SETTING_PERMISSION_TIME")

    @Before
    fun open() {
        page = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Reset after setup, so dialogs shown while the page opened are not taken as the latest
        // one.
        ShadowDialog.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idles first so posted dialogs appear; a latest dialog that is no longer showing counts as
     * none.
     */
    private fun dialog(): Dialog? { idle(); return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.tap(id: Int) { findViewById<View>(id).performClick(); idle() }

    /** The system's answer to the last request, delivered as on a device. */
    private fun answer(grant: Boolean, rationale: Boolean, vararg perms: String) {
        // Checks that the request reached the system with exactly these permissions, in order,
        // before answering it.
        assertEquals(perms.toList(), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        if (grant) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
        // Result codes follow Android: 0 is granted and -1 is denied. Request code 1 is passed as
        // is.
        page.onRequestPermissionsResult(1, arrayOf(*perms), IntArray(perms.size) { if (grant) 0 else -1 })
        idle()
    }

    @Test
    fun grantedAfterPromptStartsTheCallersPageOnce() {
        // Without camera permission, launching the scan page shows the prompt first; the page is
        // started only after the grant.
        ScanQRCodeActivity.launch(page, null)
        val prompt = dialog()!!
        assertEquals("为了正常使用服务，需要获取您的相机权限", prompt.text(R.id.tv_prompt))
        assertEquals("好的", prompt.text(R.id.btn_confirm))
        prompt.tap(R.id.btn_confirm)
        answer(true, false, CAMERA)
        // Drains every started activity; a count of exactly one scan page shows the grant does not
        // start it twice.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }
        assertEquals(1, started.count { it == ScanQRCodeActivity::class.java.name })
    }

    @Test
    fun declinedPromptOrSystemDenialRunsDeniedPathOnce() {
        PermissionHelper.requestPermission(page, null, listener, true, RECORD_AUDIO)
        // Declining the prompt reports a denial without asking the system at all, so no system
        // request is recorded.
        dialog()!!.apply { assertEquals("不允许", text(R.id.btn_cancel)) }.tap(R.id.btn_cancel)
        assertNull(shadowOf(page).lastRequestedPermission)
        assertEquals(listOf("denied[$RECORD_AUDIO]"), results)
        PermissionHelper.requestPermission(page, null, listener, true, RECORD_AUDIO)
        dialog()!!.tap(R.id.btn_confirm)
        // A denial that still allows rationale is an ordinary denial: the listener gets a second
        // denied and no follow-up dialog appears.
        answer(false, true, RECORD_AUDIO)
        assertEquals(listOf("denied[$RECORD_AUDIO]", "denied[$RECORD_AUDIO]"), results)
        assertNull(dialog())
    }

    @Test
    fun permanentDenialOpensAppSettingsAndProceedsOnReturn() {
        PermissionHelper.requestPermission(page, null, listener, true, CAMERA)
        dialog()!!.tap(R.id.btn_confirm)
        // A denial without rationale is treated as permanent: a settings dialog appears and the
        // listener is not called yet.
        answer(false, false, CAMERA)
        val denied = dialog()!!
        assertEquals("您已拒绝相机权限，请前往系统设置开启", denied.text(R.id.tv_prompt))
        assertEquals("我知道了", denied.text(R.id.btn_cancel))
        assertTrue(results.isEmpty())
        denied.tap(R.id.btn_confirm)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
        shadowOf(app).grantPermissions(CAMERA)
        // On return from settings the result code does not decide the outcome; the current grant
        // state does, and CAMERA now being granted gives granted.
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(listOf("granted[$CAMERA]"), results)
    }

    @Test
    fun rememberedPermanentDenialSkipsThePromptAndLaterPromptsWaitTwoDaysPerGroup() {
        // A permanent denial is remembered: the next forced request asks the system without a prompt.
        PermissionHelper.requestPermission(page, null, listener, true, CAMERA)
        dialog()!!.tap(R.id.btn_confirm)
        answer(false, false, CAMERA)
        dialog()!!.tap(R.id.btn_cancel)
        assertEquals(listOf("denied[$CAMERA]"), results)
        // Kept so the next assertion can show a new system request was made even though no prompt
        // appeared.
        val first = shadowOf(page).lastRequestedPermission
        PermissionHelper.requestPermission(page, null, listener, true, CAMERA)
        assertNull(dialog())
        assertNotSame(first, shadowOf(page).lastRequestedPermission)

        // Throttle: one stamp per page and groups (two storage permissions give STORAGE_STORAGE).
        val key = "PERMISSION_REQUEST_${AboutActivity::class.java.name}_STORAGE_STORAGE"
        mmkv.putLong(key, -1)
        mmkv.putLong("PERMISSION_REQUEST_${AboutActivity::class.java.name}_AUDIO", -1)
        results.clear()
        // This call omits the boolean argument the earlier calls pass, and its prompt is subject
        // to the stamp.
        PermissionHelper.requestPermission(page, null, listener, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        dialog()!!.apply { assertEquals("为了正常使用服务，需要获取您的存储权限", text(R.id.tv_prompt)) }.tap(R.id.btn_cancel)
        // Cancelling writes the current time under the storage group key.
        assertTrue(System.currentTimeMillis() - mmkv.getLong(key, -1) < 60_000)
        // Inside the window no prompt shows and the listener is called at once, which gives the
        // second entry in results.
        PermissionHelper.requestPermission(page, null, listener, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        assertNull(dialog())
        assertEquals(2, results.size)
        // Audio is stamped under its own key, cleared above, so the fresh storage stamp does not
        // block this prompt.
        PermissionHelper.requestPermission(page, null, listener, RECORD_AUDIO)
        dialog()!!.tap(R.id.btn_cancel)
        // Moving the stamp just past two days, 172,800,000 ms plus one second, lets the storage
        // prompt show again.
        mmkv.putLong(key, System.currentTimeMillis() - 2 * 86_400_000L - 1_000)
        PermissionHelper.requestPermission(page, null, listener, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        assertTrue(dialog() != null)
    }

    @Test
    fun promptPairsEachPermissionWithItsGroupByIndex() {
        // The shared prompt config is swapped for this test and restored in finally, so other
        // tests keep the original.
        val config = NativePermissionManager.getInstance().config
        val saved = config.permissionPromptConfig
        config.permissionPromptConfig = Gson().fromJson("""{"permissionCommonPrompt":"需要%s",
            "permissionItem":{"CAMERA":{"title":"拍照","prompt":"扫码要用相机"}}}""", PermissionPromptConfig::class.java)
        try {
            PermissionHelper.requestPermission(page, null, listener, true, RECORD_AUDIO, CAMERA)
            val prompt = dialog()!!
            // Titles follow request order: RECORD_AUDIO keeps its default title while CAMERA takes
            // its configured one, joined by a comma. The common prompt's %s gets the group names
            // joined by an ideographic comma.
            assertEquals("麦克风,拍照", prompt.text(R.id.tv_title))
            assertEquals(1, prompt.findViewById<LinearLayout>(R.id.lay_icons).childCount)
            assertEquals("需要麦克风、相机", prompt.text(R.id.tv_prompt))
        } finally {
            config.permissionPromptConfig = saved
        }
    }

    private val replies = mutableListOf<Any?>()
    /**
     * Each bridge reply appends its result map to replies, or null when there is none; the value
     * handle returns is passed back to the caller.
     */
    private fun bridge(method: String, vararg param: Pair<String, Any>) =
        SystemPermissionHandler(page).handle(method, mutableMapOf(*param), object : ResponseCallback {
            override fun onResult(result: Map<String, Any>?, error: Map<String, Any>?) { replies += result?.get("result") }
            override fun onResultKeepAlive(result: Map<String, Any>?, error: Map<String, Any>?) {}
        })

    @Test
    fun bridgeReportsStatusAndOpensAppSettings() {
        shadowOf(app).grantPermissions(CAMERA)
        bridge("getSystemPrivacyAuthorizationStatus", "type" to "Camera,Location,Foo")
        bridge("applySystemPrivacyAuthorization", "type" to "Camera")
        bridge("applySystemPrivacyAuthorization", "type" to "Foo")
        // Status per type: granted Camera is 1, ungranted Location is 2 and unknown Foo is 4.
        // Applying for an already granted type answers 1 at once, and for an unknown type 4.
        assertEquals(listOf(mapOf("status" to mapOf("Camera" to "1", "Location" to "2", "Foo" to "4")),
            mapOf("value" to "1"), mapOf("value" to "4")), replies)
        // Opening settings makes handle return true but adds no reply, so replies stays at three.
        assertTrue(bridge("jumpToSystemPrivacyAuthorizationSetting"))
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
        assertEquals(3, replies.size)
    }

    @Test
    fun bridgeApplyAndDenyPromptAnswerOnce() {
        bridge("applySystemPrivacyAuthorization", "type" to "Microphone", "permissionPrompt" to "录音需要麦克风")
        dialog()!!.apply { assertEquals("录音需要麦克风", text(R.id.tv_prompt)) }.tap(R.id.btn_confirm)
        // Through the bridge, a permanent denial answers value 2 once, after the settings dialog
        // is cancelled.
        answer(false, false, RECORD_AUDIO)
        dialog()!!.tap(R.id.btn_cancel)
        assertEquals(listOf(mapOf("value" to "2")), replies)
        // With a sceneId the deny prompt is throttled under the groups plus the scene.
        mmkv.putLong("PERMISSION_REQUEST_CAMERA_scan", -1)
        bridge("showSystemPrivacyAuthorizationDenyPromptView", "type" to "Camera", "sceneId" to "scan")
        dialog()!!.tap(R.id.btn_cancel)
        // A second call inside the window shows no dialog but still answers 2, giving three
        // replies in all.
        bridge("showSystemPrivacyAuthorizationDenyPromptView", "type" to "Camera", "sceneId" to "scan")
        assertNull(dialog())
        assertEquals(List(3) { mapOf("value" to "2") }, replies)
    }
}
