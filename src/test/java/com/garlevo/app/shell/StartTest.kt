/*
 * Covers start-up: the splash page's signature check, the user-protocol consent dialog, and the
 * Weex fragment on the main page. HostPage, a bare BaseFragmentActivity, hosts the consent dialog.
 * consent() subscribes to UserProtocolManager.checkUserProtocol and drains the looper so the
 * dialog shows. It returns the dialog's protocol text view and a getter for the value emitted so
 * far, which is null until the user answers.
 */
package com.garlevo.app.shell

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.garlevo.app.business.LoadingActivity
import com.garlevo.app.business.MainActivity
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.core.base.BaseFragmentActivity
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.jrpc.page.weex.WeexMainFragment
import com.garlevo.app.protocol.UserProtocolManager
import com.garlevo.app.testing.FreshProcess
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
import java.io.File
import java.security.KeyStore

/** A page of the app's own kind to host what the splash would show. */
class HostPage : BaseFragmentActivity()

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val fresh = FreshProcess()
    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun launcherRefusesForeignSignatureAndExits() {
        // the host installs the app signed by some other certificate (any CA certificate of the JDK)
        val ks = KeyStore.getInstance(File(System.getProperty("java.home"), "lib/security/cacerts"), "changeit".toCharArray())
        // The first certificate in the JDK's default CA store gives a signature that differs from
        // the app's own.
        val cert = ks.getCertificate(ks.aliases().nextElement())
        // Replaces the signatures Robolectric reports for the app's own package.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(cert.encoded))
        val splash = Robolectric.buildActivity(LoadingActivity::class.java).setup().get()
        idle()
        // The splash finishes showing no dialog and starting no page.
        assertTrue(splash.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun consent(page: Activity): Pair<TextView, () -> Boolean?> {
        // Stays null until checkUserProtocol emits, and the returned lambda reads it later.
        var agreed: Boolean? = null
        UserProtocolManager.checkUserProtocol(page).subscribe { v -> agreed = v }
        idle()
        // The consent dialog is the latest one shown, and its protocol text holds the clickable
        // links.
        val view = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_user_protocol)
        return view to { agreed }
    }

    @Test
    fun consentAgreeStoresVersionThenIsNotAskedAgain() {
        val page = Robolectric.buildActivity(HostPage::class.java).setup().get()
        assertFalse(UserProtocolManager.isProtocolAgreed())
        // tv_confirm, found through the text's root view, is the agree button.
        val (text, agreed) = consent(page)
        (text.rootView.findViewById<TextView>(R.id.tv_confirm)).performClick()
        idle()
        assertEquals(true, agreed())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Agreeing both marks the protocol agreed and stores the agreement.
        assertTrue(UserProtocolManager.isProtocolAgreed() && UserProtocolManager.hasStoredAgreement())
        var again: Boolean? = null
        UserProtocolManager.checkUserProtocol(page).subscribe { v -> again = v }
        // Once agreed, the check emits false without any looper drain, so no dialog step is
        // involved.
        assertEquals(false, again)
    }

    @Test
    fun consentLinksRouteAndDisagreeExits() {
        val page = Robolectric.buildActivity(HostPage::class.java).setup().get()
        val (text, agreed) = consent(page)
        // Collects the ClickableSpans over the whole text: exactly two, one per linked document.
        val spans = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, spans.size)
        spans.forEach { it.onClick(text) }
        // Both starts are popped; the set comparison below ignores which link opened first.
        val urls = listOf(shadowOf(app).nextStartedActivity, shadowOf(app).nextStartedActivity).map {
            assertEquals(JSNativeWebViewActivity::class.java.name, it.component!!.className)
            it.getStringExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL")
        }
        // The last path segment of each URL tells the two documents apart.
        assertEquals(setOf("secret", "agreement"), urls.map { it!!.substringAfterLast('/') }.toSet())
        // tv_cancel is the disagree button: the page finishes, nothing is emitted and no agreement
        // is stored.
        text.rootView.findViewById<TextView>(R.id.tv_cancel).performClick()
        idle()
        assertTrue(page.isFinishing)
        assertNull(agreed())
        assertFalse(UserProtocolManager.hasStoredAgreement())
    }

    @Test
    fun mainPageHostsMainWeexPage() {
        CoreUserManager.getInstance().setUser(User(token = "tok-1", account = "driver01"))
        // The user is signed in and MainActivity gets an explicit intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        idle()
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fl) as WeexMainFragment
        // The fragment in R.id.fl must be a WeexMainFragment whose render-URL argument, stored
        // under that literal key, equals the configured main Weex URL.
        assertEquals(WeexUrlConfigManager.getInstance().config.mainWeexUrl, fragment.requireArguments().getString("NativeBridgeConstants.INTENT_EXTRA_RENDER_URL"))
    }
}
