/*
 * Exercises a signed-in session: changing the password through the SMS pages, logging out,
 * refreshing the stored user, and the server ending the session. The @Before method signs in
 * through the rule, so each test starts with a stored, logged-in user. The result helper follows a
 * page started for a result, lets the test act on it and passes its result back to the caller,
 * which lets changePassword step through two pages in order. opened reads the next plain start
 * recorded on the application, and jrpc is the preference file that logout is expected to wipe.
 */
package com.garlevo.app.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.garlevo.app.business.account.ChangePasswordActivity
import com.garlevo.app.business.account.InputVerifyCodeActivity
import com.garlevo.app.business.account.LoginActivity
import com.garlevo.app.business.account.SendSmsCodeActivity
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.net.BackendRule
import com.garlevo.app.net.await
import com.garlevo.app.testing.waitFor
import com.garlevo.app.trip.app
import com.garlevo.app.trip.clickDialog
import com.garlevo.app.trip.idle
import com.garlevo.app.trip.signIn
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.user.session.UserStorage
import com.garlevo.app.utility.router.Router
import com.tianmao.hlcd.R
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val rule = BackendRule()
    /**
     * A getter rather than a stored value, so each read sees the current singleton.
     */
    private val users get() = CoreUserManager.getInstance()
    private val jrpc get() = app.getSharedPreferences("jrpc_native", 0)

    @Before
    fun signIn() = rule.signIn()

    private fun opened() = shadowOf(app).nextStartedActivity?.component?.className

    /** Opens the page [caller] started for a result, acts on it and hands its result back once it finishes. */
    private fun <T : Activity> result(caller: Activity, cls: Class<T>, act: (T) -> Unit) {
        // Android records a plain startActivity as a start for result with request code -1, so
        // waiting for a code of 0 or more skips plain starts; ?: -1 keeps waiting while nothing is
        // queued.
        waitFor(cls.simpleName) { (shadowOf(caller).peekNextStartedActivityForResult()?.requestCode ?: -1) >= 0 } // not a plain start
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        assertEquals(cls.name, intent.component!!.className)
        // The page is built from the caller's own intent, so it sees the same extras the caller
        // put in.
        val page = Robolectric.buildActivity(cls, intent).setup().get()
        act(page)
        // The page has to finish itself before its result code and intent mean anything to the
        // caller.
        waitFor("${cls.simpleName} done") { page.isFinishing }
        shadowOf(caller).receiveResult(intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    @Test
    fun changePassword() {
        // The route starts SendSmsCodeActivity from the application context, and the next line
        // builds the page from that intent.
        Router.handleGarlevoUrl(app, "hlcd://accountmodel?type=accountmodel&businessId=changepassword")
        val send = Robolectric.buildActivity(SendSmsCodeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The number shown is the signed-in user's phone, since this test never types one.
        assertEquals("您的账号:13800000001", send.findViewById<TextView>(R.id.tv_phone).text.toString())
        send.findViewById<View>(R.id.tv_get_code).performClick()
        result(send, InputVerifyCodeActivity::class.java) {
            it.findViewById<EditText>(R.id.et_verifynumber).setText(rule.backend.lastSmsCode("13800000001"))
        }
        result(send, ChangePasswordActivity::class.java) {
            it.findViewById<EditText>(R.id.et_password).setText("newpass99")
            it.findViewById<EditText>(R.id.et_password_re).setText("newpass98")
            it.findViewById<View>(R.id.tv_get_code).performClick()
            // Two different passwords produce the mismatch toast and no request; only the
            // corrected second try goes on to the server.
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
            it.findViewById<EditText>(R.id.et_password_re).setText("newpass99")
            it.findViewById<View>(R.id.tv_get_code).performClick()
        }
        // The send page finishes itself once the password page has returned its result.
        assertTrue(send.isFinishing)
        // await fails the test if the login is refused, so a successful login with the new
        // password proves the change was saved on the server.
        ApiClient.fetchData("/account/login", User::class.java, mapOf("account" to "driver01", "password" to "newpass99")).await()
    }

    @Test
    fun logoutClearsSessionClosesPagesAndDropsPushes() {
        // A key is seeded so that an empty preference file afterwards shows logout wiped it.
        jrpc.edit().putString("page", "1").commit()
        val page = Robolectric.buildActivity(SendSmsCodeActivity::class.java).setup().get()
        Router.handleGarlevoUrl(page, "hlcd://accountmodel?type=accountmodel&businessId=logout")
        // clickDialog presses the confirm button of the logout dialog, and this click starts the
        // logout.
        clickDialog("退出")
        waitFor("pages closed") { page.isFinishing }
        assertEquals(LoginActivity::class.java.name, opened())
        assertNull(UserStorage.loadUser())
        assertFalse(users.isLoggedIn)
        assertTrue(jrpc.all.isEmpty())
        // A push that arrives after logout is queued and flushed, and idle runs the main looper;
        // no page may open for it once the session is gone.
        PushManager.onPushLaunch("""{"type":"99","url":"hlcd://accountmodel?type=accountmodel&businessId=changepassword"}""")
        PushManager.flushPendingPushes()
        idle()
        assertNull(opened())
    }

    @Test
    fun storedUserRoundTripAndRefresh() {
        val user = users.user!!
        assertEquals(user, UserStorage.loadUser())
        assertTrue(users.isLoggedIn)
        // An empty token counts as logged out even though a user object is still set.
        users.setUser(user.copy(token = ""))
        assertFalse(users.isLoggedIn)
        // A stale value is stored first, so the wait shows refreshUserInfo replaced it with the
        // server's value.
        users.setUser(user.copy(travelRecordButton = "0"))
        users.refreshUserInfo()
        waitFor("refreshed") { UserStorage.loadUser()!!.travelRecordButton == "1" }
    }

    @Test
    fun expiredSessionReturnsToLoginWithNotice() {
        Robolectric.buildActivity(SendSmsCodeActivity::class.java).setup()
        // After the server has ended the session, the next refresh is refused, which clears the
        // stored user and starts the login page from the application.
        ApiClient.fetchEntity2("/logout", Empty::class.java).await() // the server ends the session
        users.refreshUserInfo()
        waitFor("login page") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertNull(UserStorage.loadUser())
        // The expiry notice appears only once the login page is created from that intent.
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        assertEquals("session已过期，请重新登录", ShadowToast.getTextOfLatestToast())
    }
}
