/*
 * Drives the login screens under Robolectric against the backend that BackendRule serves, covering
 * SMS-code login, the face-check detour, an auth-gated link, the captcha slider, restoring state,
 * input errors and a refused password login. Most tests follow the same helper path: open builds
 * and resumes LoginActivity, askCode fills the number, ticks the agreement and taps send, codePage
 * waits for the code page started for a result, and enterCode builds that page, types a code and
 * hands its result back to the login page. SMS codes are read from rule.backend, so they exist
 * only for numbers the page or the test actually sent to.
 */
package com.garlevo.app.account

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.garlevo.app.business.AboutActivity
import com.garlevo.app.business.MainActivity
import com.garlevo.app.business.account.InputLoginCodeActivity
import com.garlevo.app.business.account.LoginActivity
import com.garlevo.app.business.account.LoginByPasswordActivity
import com.garlevo.app.business.account.control.DialogCaptcha
import com.garlevo.app.business.account.entity.Captcha
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.business.face.FaceVerificationActivity
import com.garlevo.app.jrpc.page.web.WebViewBaseActivity
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.waitFor
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.user.session.UserStorage
import com.garlevo.app.utility.router.Router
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = BackendRule()
    private val phone = "13800000001"

    /**
     * setup() runs create, start and resume, so the views exist and react to clicks before any
     * test touches them.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.askCode(number: String = phone) {
        findViewById<EditText>(R.id.et_phone).setText(number)
        // The box has to be ticked because the send button stays disabled until the agreement is
        // accepted, as badInputIsToldAndPageStays checks.
        findViewById<CheckBox>(R.id.cb).isChecked = true
        findViewById<View>(R.id.tv_get_code).performClick()
    }

    private fun LoginActivity.codePage(): Intent {
        // The wait only peeks, and the next line then removes the intent from Robolectric's queue,
        // so a second call waits for a new start instead of returning the same page again.
        waitFor("code page") { shadowOf(this).peekNextStartedActivityForResult() != null }
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /** Types [code] on the code page; returns the page and, when it logged in, hands its result back. */
    private fun LoginActivity.enterCode(intent: Intent, code: String): InputLoginCodeActivity {
        val page = Robolectric.buildActivity(InputLoginCodeActivity::class.java, intent).setup().get()
        // Counting toasts before typing lets the wait tell a new error toast from older ones; the
        // code page reacts to setText alone, with no button press.
        val toasts = ShadowToast.shownToastCount()
        page.findViewById<EditText>(R.id.et_verifynumber).setText(code)
        waitFor("answer") { page.isFinishing || ShadowToast.shownToastCount() > toasts }
        // Only a finished page has a result to deliver; receiveResult runs the login page's
        // onActivityResult, which is what goes on to open the main page or the face check.
        if (page.isFinishing) shadowOf(this).receiveResult(intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        return page
    }

    private fun LoginActivity.opened() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun smsCodeLogin() {
        val login = open()
        login.askCode()
        // The !! fails the test at once if the backend holds no code for the number.
        login.enterCode(login.codePage(), rule.backend.lastSmsCode(phone)!!)
        assertEquals(MainActivity::class.java.name, login.opened())
        assertTrue(login.isFinishing)
        assertEquals("driver01", UserStorage.loadUser()!!.account)
        assertTrue(CoreUserManager.getInstance().isLoggedIn)
    }

    @Test
    fun faceAuthUserVerifiesFaceFirst() {
        val login = open()
        login.askCode("13800000002")
        login.enterCode(login.codePage(), rule.backend.lastSmsCode("13800000002")!!)
        // For this second number the login page starts face verification for a result instead of
        // opening MainActivity straight away.
        val face = shadowOf(login).nextStartedActivityForResult
        assertEquals(FaceVerificationActivity::class.java.name, face.intent.component!!.className)
        assertEquals("0", face.intent.getStringExtra("INTENT_KEY_FACE_TYPE"))
        // This fakes a successful face check; MainActivity is opened only after this result
        // arrives.
        shadowOf(login).receiveResult(face.intent, android.app.Activity.RESULT_OK, Intent().putExtra("INTENT_KEY_COMPLETE_TYPE", "COMPLETE_TYPE_SUCCESS"))
        assertEquals(MainActivity::class.java.name, login.opened())
    }

    @Test
    fun authLinkOpensAfterLogin() {
        val host = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val link = "https://m.alpha.example/driver/trip.html?auth=true"
        // Because the link carries auth=true, the router starts the login page for a result from
        // the host rather than opening the web page directly.
        assertTrue(Router.handleUrl(link, host))
        val asked = shadowOf(host).nextStartedActivityForResult.intent
        val login = Robolectric.buildActivity(LoginActivity::class.java, asked).setup().get()
        login.askCode()
        login.enterCode(login.codePage(), rule.backend.lastSmsCode(phone)!!)
        assertEquals(MainActivity::class.java.name, login.opened())
        // Handing the login result back to the host is what makes it open the web page, with the
        // original link in the URL extra.
        shadowOf(host).receiveResult(asked, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertEquals(link, shadowOf(host).nextStartedActivity.getStringExtra(WebViewBaseActivity.INTENT_EXTRA_URL))
    }

    @Test
    fun captchaOn105402ThenCodeIsSent() {
        // Two sends for the same number come first, so the send from the page gets the captcha
        // dialog instead of a code.
        repeat(2) { LoginApi.sendSmsCode(phone).blockingGet() }
        val login = open()
        login.askCode()
        lateinit var dialog: DialogCaptcha
        // The also block stores the fragment in dialog as soon as it is found, so the wait and the
        // assignment happen in one step.
        waitFor("captcha") { (login.supportFragmentManager.findFragmentByTag("DialogVerifyImage") as DialogCaptcha?)?.also { dialog = it } != null }
        val sb = dialog.requireView().findViewById<View>(R.id.sb)
        // The slider stays disabled until the captcha image has loaded, so dragging earlier would
        // do nothing.
        waitFor("image loaded") { sb.isEnabled }
        // the driver turns the arrow upright: the image was drawn turned by the server's rotation
        val token = (DialogCaptcha::class.java.getDeclaredField("captcha").apply { isAccessible = true }.get(dialog) as Captcha).captchaToken!!
        // The fraction of a full turn the driver must apply, for example a server rotation of 90
        // gives (360 - 90) / 360 = 0.75.
        val turn = (360 - rule.backend.captchaRotation(token)) / 360f
        val thumb = sb.findViewById<View>(R.id.iv_slide)
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) = thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10f, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        touch(MotionEvent.ACTION_MOVE, 10000f) // to the end of the track, then back to the angle
        // After the first move pins the thumb at the track end, translationX is the track length
        // L; x comes back by L·(1 - turn), so with L = 400 and turn 0.75 the pointer returns 100
        // px, leaving the thumb 300 px along.
        val x = 10000f - thumb.translationX * (1 - turn)
        touch(MotionEvent.ACTION_MOVE, x)
        touch(MotionEvent.ACTION_UP, x)
        // Waiting for the code page shows that the code was sent once the slider was accepted.
        login.codePage()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun pageGoesAndComesBackWhileCaptchaShows() {
        repeat(2) { LoginApi.sendSmsCode(phone).blockingGet() }
        val page = Robolectric.buildActivity(LoginActivity::class.java).setup()
        page.get().askCode()
        waitFor("captcha") { page.get().supportFragmentManager.findFragmentByTag("DialogVerifyImage") != null }
        val state = Bundle()
        // Saving state and then destroying the activity does what the system does on a
        // configuration change.
        page.pause().stop().saveInstanceState(state).destroy() // as on a rotation
        // setup(state) hands the saved bundle to a new activity, whose fragment manager is
        // expected to recreate the captcha dialog under the same tag.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup(state).get()
        assertTrue(again.supportFragmentManager.findFragmentByTag("DialogVerifyImage") is DialogCaptcha)
    }

    @Test
    fun badInputIsToldAndPageStays() {
        val login = open()
        val button = login.findViewById<View>(R.id.tv_get_code)
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        assertFalse(button.isEnabled) // agreement not ticked
        // A number of only spaces counts as empty, and the page shows the empty-number toast
        // rather than sending.
        login.askCode("   ")
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast())
        // Seven digits is too short, so the format-error toast is shown instead.
        login.askCode("1380000")
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast())
        login.askCode()
        // A wrong code leaves the code page open, clears the field and stores no user, as the next
        // lines check.
        val page = login.enterCode(login.codePage(), "000000")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        assertEquals("", page.findViewById<EditText>(R.id.et_verifynumber).text.toString())
        assertNull(UserStorage.loadUser())
    }

    @Test
    fun passwordLoginEndsInServerRefusal() {
        val page = Robolectric.buildActivity(LoginByPasswordActivity::class.java,
            Intent().putExtra("AccountModule.INTENT_EXTRA_PHONE", phone)).setup().get()
        page.findViewById<EditText>(R.id.et_password).setText("abc12345")
        page.findViewById<CheckBox>(R.id.cb).isChecked = true
        page.findViewById<View>(R.id.tv_confirm).performClick()
        // the placeholder key encrypts nothing, so the server sees an empty account and password
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        // A refused login keeps the page open so the driver can try again.
        assertFalse(page.isFinishing)
    }
}
