/*
 * Builds the face-verification pages under Robolectric and drives them with clicks, permission
 * results and a direct call to the capture page's completion callback, then checks which page each
 * flow lands on. login signs in the face-check number through the API and sets an old driver name,
 * so a later profile refresh can be seen. captureThenNext carries one capture through recognition
 * and builds whatever page recognition starts. Server behaviour is switched through rule.backend,
 * and uploads are read back from it.
 */
package com.garlevo.app.face

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.baidu.idl.face.platform.FaceStatusNewEnum
import com.baidu.idl.face.platform.model.ImageInfo
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.face.FaceHelper
import com.garlevo.app.business.face.FaceLiveNessDetectActivity
import com.garlevo.app.business.face.FaceLiveNessRecognitionActivity
import com.garlevo.app.business.face.FaceVerificationActivity
import com.garlevo.app.business.face.FaceVerificationFailActivity
import com.garlevo.app.business.face.FaceVerificationStopActivity
import com.garlevo.app.business.face.verification.FaceVerificationException
import com.garlevo.app.business.face.verification.FaceVerificationException.Companion.TYPE_CHOOSE_IMAGE_ERROR
import com.garlevo.app.business.face.verification.FaceVerificationException.Companion.TYPE_PRE_UPLOAD_ERROR
import com.garlevo.app.business.face.verification.FaceVerificationException.Companion.TYPE_UPLOAD_ERROR
import com.garlevo.app.business.face.verification.FaceVerificationException.Companion.TYPE_VALIDATION_ERROR
import com.garlevo.app.business.face.verification.FaceVerificationHelper
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.init.network.EntityException
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.net.BackendRule
import com.garlevo.app.net.await
import com.garlevo.app.testing.lastSnack
import com.garlevo.app.testing.waitFor
import com.garlevo.app.user.session.CoreUserManager
import com.tianmao.hlcd.R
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
import java.io.ByteArrayOutputStream

/** Face verification: landing, capture (its licence refused), recognition against the backend stand-in, fail and stop pages. */
@RunWith(RobolectricTestRunner::class)
class FaceVerificationTest {
    @get:Rule
    val rule = BackendRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is shared base data: each use wraps it in Intent(extras), so extras added for one page
     * do not change it.
     */
    private val extras = Intent().putExtra("INTENT_KEY_FACE_TYPE", "0").putExtra("INTENT_KEY_FAILURE_CONTINUES", "1")

    /**
     * Builds a blank side-by-side JPEG as Base64; the side is the only thing that tells the images
     * apart, so the decoded width shows which one was chosen.
     */
    private fun face(side: Int) = Base64.encodeToString(ByteArrayOutputStream().also {
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray(), Base64.DEFAULT)

    private fun login() {
        val phone = "13800000002"
        ApiClient.fetchEntity2("/send/code", Empty::class.java, mapOf("phone" to phone)).await()
        val user = ApiClient.fetchData("/phone/login", User::class.java, mapOf("phone" to phone, "code" to rule.backend.lastSmsCode(phone))).await()
        CoreUserManager.getInstance().setUser(user.apply { driverName = "旧名" })
    }

    /** The capture page ends as the SDK ends it; returns the page it goes on to. */
    private fun captureThenNext(): Activity {
        val detect = Robolectric.buildActivity(FaceLiveNessDetectActivity::class.java, Intent(extras)).setup().get()
        // The capture is completed by calling the SDK callback directly with two images, and the
        // 8-pixel image carries the higher trailing score in its key.
        detect.onLivenessCompletion(FaceStatusNewEnum.OK, "", HashMap(),
            hashMapOf("0_a_0.41" to ImageInfo(face(4)), "1_b_0.93" to ImageInfo(face(8))), 4)
        waitFor("capture ends") { detect.isFinishing }
        val started = shadowOf(detect).nextStartedActivity
        assertEquals(FaceLiveNessRecognitionActivity::class.java.name, started.component!!.className)
        val recognition = Robolectric.buildActivity(FaceLiveNessRecognitionActivity::class.java, started).setup().get()
        waitFor("recognition ends") { recognition.isFinishing }
        val next = shadowOf(recognition).nextStartedActivity
        // The next page's class is only known from the intent, so it is loaded by name.
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun landingAgreementAndStartEndOnLicenceRefusal() {
        val page = Robolectric.buildActivity(FaceVerificationActivity::class.java, Intent(extras)).setup().get()
        val start = page.findViewById<View>(R.id.tv_start)
        page.findViewById<View>(R.id.cb).performClick()
        // Ticking the agreement box is what enables the start button.
        assertTrue(start.isEnabled)
        page.findViewById<View>(R.id.tv_agreement_link).performClick()
        val agreement = shadowOf(app).nextStartedActivity
        assertEquals(JSNativeWebViewActivity::class.java.name, agreement.component!!.className)
        assertEquals("http://staging.example/driver/face-agreement.html",
            agreement.getStringExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL"))
        start.performClick()
        // Each permission group first shows an explanation dialog; confirming it sends the system
        // request, and the test then grants the permissions and delivers the result with request
        // code 1.
        for (perms in listOf(arrayOf(CAMERA), arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE))) {
            shadowOf(Looper.getMainLooper()).idle()
            val prompt = ShadowDialog.getLatestDialog()
            prompt.findViewById<View>(R.id.btn_confirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(perms.toList(), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
            shadowOf(app).grantPermissions(*perms)
            page.onRequestPermissionsResult(1, perms, IntArray(perms.size))
        }
        // With both groups granted, initialising the SDK is refused its licence, which shows a
        // snackbar instead of opening the capture page.
        waitFor("licence refusal") { lastSnack() == "初始化失败" }
        // generateSequence drains every recorded start until null, checking that none of them is
        // the capture page.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == FaceLiveNessDetectActivity::class.java.name })
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // the "正在启动人脸识别..." wait
        assertFalse(page.isFinishing)
    }

    @Test
    fun permanentCameraDenialShowsTheServicesSettingsText() {
        val page = Robolectric.buildActivity(FaceVerificationActivity::class.java, Intent(extras)).setup().get()
        page.findViewById<View>(R.id.cb).performClick()
        page.findViewById<View>(R.id.tv_start).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        shadowOf(app).denyPermissions(CAMERA)
        // -1 equals PackageManager.PERMISSION_DENIED.
        page.onRequestPermissionsResult(1, arrayOf(CAMERA), intArrayOf(-1))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_prompt).text.startsWith("该服务需要相机、储存功能，请前往设置开启"))
    }

    @Test
    fun recognitionSuccessReturnsToTheCaller() {
        login()
        val caller = Robolectric.buildActivity(FaceVerificationActivity::class.java, Intent(extras)).setup()
        val back = captureThenNext()
        assertEquals(FaceVerificationActivity::class.java, back.javaClass)
        // Recognition returns to the landing page with a new intent; delivering it makes the
        // landing page set RESULT_OK with the success type and finish.
        caller.newIntent(back.intent)
        assertEquals(Activity.RESULT_OK, shadowOf(caller.get()).resultCode)
        assertEquals("COMPLETE_TYPE_SUCCESS", shadowOf(caller.get()).resultIntent.getStringExtra("INTENT_KEY_COMPLETE_TYPE"))
        assertTrue(caller.get().isFinishing)
        // The server's profile replaces the old name set in login.
        assertEquals("李师傅", CoreUserManager.getInstance().user!!.driverName)
        val uploaded = rule.backend.uploadedFile("F1001")
        // The uploaded file is the 8-pixel image, the one with the highest score.
        assertEquals(8, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size).width)
        // The cached face is cleared once verification succeeds.
        assertEquals("", FaceHelper.getCachedFace())
    }

    @Test
    fun serverRefusalShowsItsMessageOnTheFailPage() {
        login()
        rule.backend.rejectFaces(true)
        val fail = captureThenNext()
        assertEquals(FaceVerificationFailActivity::class.java, fail.javaClass)
        assertEquals("验证不通过", fail.text(R.id.tv_title))
        assertEquals("人脸核验未通过，请重新拍摄", fail.text(R.id.tv_desc))
        // The skip button shows because the extras carry INTENT_KEY_FAILURE_CONTINUES "1".
        assertEquals(View.VISIBLE, fail.findViewById<View>(R.id.tv_skip).visibility)
    }

    @Test
    fun networkFailureShowsTheStopPage() {
        login()
        // Nothing listens on port 1 on loopback, so recognition's requests fail and the stop page
        // opens.
        System.setProperty("garlevo.server.url", "http://127.0.0.1:1/driver")
        val stop = captureThenNext()
        assertEquals(FaceVerificationStopActivity::class.java, stop.javaClass)
        assertEquals("核验中保持网络通畅，中途请勿退出APP", stop.text(R.id.tv_desc))
    }

    @Test
    fun skipAndRetryFromTheFailPage() {
        login()
        rule.backend.rejectFaces(true) // checkFaceType's check_type=1 skips the face match
        val skip = Robolectric.buildActivity(FaceVerificationFailActivity::class.java, Intent(extras)).setup().get()
        skip.findViewById<View>(R.id.tv_skip).performClick()
        waitFor("skip done") { skip.isFinishing }
        val done = shadowOf(skip).nextStartedActivity
        assertEquals(FaceVerificationActivity::class.java.name, done.component!!.className)
        assertEquals("COMPLETE_TYPE_SKIP", done.getStringExtra("INTENT_KEY_COMPLETE_TYPE"))
        assertEquals("李师傅", CoreUserManager.getInstance().user!!.driverName)
        // Skipping uploads no image.
        assertNull(rule.backend.uploadedFile("F1001"))

        // The flag "0" hides the skip button.
        val retry = Robolectric.buildActivity(FaceVerificationFailActivity::class.java, Intent(extras).putExtra("INTENT_KEY_FAILURE_CONTINUES", "0")).setup().get()
        assertEquals(View.GONE, retry.findViewById<View>(R.id.tv_skip).visibility)
        retry.findViewById<View>(R.id.tv_retry).performClick()
        waitFor("retry leaves") { retry.isFinishing }
        // Retry only finishes the fail page and starts no other page.
        assertNull(shadowOf(retry).nextStartedActivity)
    }

    @Test
    fun exceptionTextsAndPagesByCode() {
        fun entity(code: Int) = EntityException(Entity<User>(code, "服务端说明"))
        // An upload error with code -1 gets the fixed network-error text, a validation error
        // passes on the server's message, pre-upload and image-choice errors keep fixed texts
        // whatever entity is given, and an unknown type gets the generic text.
        assertEquals("网络错误", FaceVerificationException(TYPE_UPLOAD_ERROR, entity(-1)).message)
        assertEquals("服务端说明", FaceVerificationException(TYPE_VALIDATION_ERROR, entity(100400)).message)
        assertEquals("预上传失败", FaceVerificationException(TYPE_PRE_UPLOAD_ERROR).message)
        assertEquals("生成图片失败", FaceVerificationException(TYPE_CHOOSE_IMAGE_ERROR, entity(100400)).message)
        assertEquals("其他错误", FaceVerificationException(99).message)

        // get() without setup() gives an activity that has not been created, which is still enough
        // for the shadow to record the start.
        val from = Robolectric.buildActivity(FaceLiveNessRecognitionActivity::class.java, Intent(extras)).get()
        FaceVerificationHelper.startFailActivity(from, FaceVerificationException(TYPE_VALIDATION_ERROR, entity(100401)))
        val other = shadowOf(from).nextStartedActivity
        assertEquals(FaceVerificationFailActivity::class.java.name, other.component!!.className)
        // For this code the fail page gets no message extra, and the continue flag arrives as "1".
        assertFalse(other.hasExtra("INTENT_KEY_FACE_FAIL_MESSAGE"))
        assertEquals("1", other.getStringExtra("INTENT_KEY_FAILURE_CONTINUES"))
    }

    @Test
    fun cachedFaceRoundTrip() {
        val best = face(8)
        // getBestFace returns the image whose key has the highest trailing value, so among 0.41,
        // 0.93 and 0.5 the 8-pixel image wins and is cached.
        val cached = FaceHelper.getBestFace(hashMapOf("0_a_0.41" to ImageInfo(face(4)), "1_b_0.93" to ImageInfo(best), "2_c_0.5" to ImageInfo(face(6))))
            .blockingFirst()
        assertEquals(best, cached)
        // An empty map returns "" and leaves the cache alone, as the next line shows.
        assertEquals("", FaceHelper.getBestFace(HashMap()).blockingFirst())
        assertEquals(best, FaceHelper.getCachedFace())
        // decodeBase64 turns the cached text back into a bitmap with the original width of 8.
        assertEquals(8, FaceVerificationHelper.decodeBase64(FaceHelper.getCachedFace()).blockingGet().width)
        FaceHelper.clearCache()
        assertEquals("", FaceHelper.getCachedFace())
    }
}
