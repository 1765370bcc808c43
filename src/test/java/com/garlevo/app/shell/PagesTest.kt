/*
 * Covers shell pages under Robolectric with BackendRule behind them: the About page's version and
 * routed items, the debug screen's command box, and the activity stack with its background and
 * foreground callbacks. It also covers shared UI helpers for snack bars, confirm dialogs, the
 * loading view and the title bar's back button. idle() drains the main looper, and next() pops the
 * next activity start the application recorded, so checks see starts in the order they happened.
 */
package com.garlevo.app.shell

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.AboutActivity
import com.garlevo.app.business.MainActivity
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.business.test.AppInfoActivity
import com.garlevo.app.configure.VersionConfigManager
import com.garlevo.app.core.control.SnackBarUtil
import com.garlevo.app.jrpc.page.web.JSNativeWebViewActivity
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.lastSnack
import com.garlevo.app.testing.waitFor
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.dialog.DialogUtil
import com.taobao.weex.WXEnvironment
import com.tianmao.hlcd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
class PagesTest {
    @get:Rule
    val rule = BackendRule()
    /**
     * A getter, so each read returns the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun next() = shadowOf(app).nextStartedActivity

    @Test
    fun aboutPageListsItemsThatRoute() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The version label reads 1.9 in this build.
        assertEquals("1.9", about.findViewById<TextView>(R.id.txtVersion).text)
        val items = about.findViewById<ViewGroup>(R.id.layContainer)
        // Three items: the first opens the in-app web page and the third the system
        // battery-optimization settings.
        assertEquals(3, items.childCount)
        items.getChildAt(0).performClick()
        assertEquals(JSNativeWebViewActivity::class.java.name, next().component!!.className)
        items.getChildAt(2).performClick()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next().action)
    }

    @Test
    fun debugScreenRunsCommands() {
        // The account set here shows up in the client-info and uid outputs below.
        CoreUserManager.getInstance().setUser(User(token = "tok-1", account = "driver01"))
        val debug = Robolectric.buildActivity(AppInfoActivity::class.java).setup().get()
        // Types a command, submits it and drains the looper so its effect is visible.
        fun run(command: String) {
            debug.findViewById<EditText>(R.id.suggest_edt).setText(command)
            debug.findViewById<View>(R.id.btn_commit).performClick()
            idle()
        }
        // The client-info shortcut fills the box; its result comes later, so waitFor polls the
        // result text.
        debug.findViewById<View>(R.id.tv_get_client_info).performClick()
        debug.findViewById<View>(R.id.btn_commit).performClick()
        waitFor("client info") { debug.findViewById<TextView>(R.id.tv_result).text.startsWith("userid=driver01\np=") }
        run("testurl:http://m.alpha.example:8080/t.html")
        // A testurl command opens a web page whose URL extra is the text after the prefix.
        assertEquals("http://m.alpha.example:8080/t.html", next().getStringExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL"))
        debug.findViewById<View>(R.id.tv_testurl).performClick() // the shortcut fills in its command
        debug.findViewById<View>(R.id.btn_commit).performClick()
        // The testurl shortcut submits its own fixed test page, not the URL typed before.
        assertEquals("http://staging.example/driver/test.html", next().getStringExtra("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL"))
        run("weexdebug:10.0.0.2")
        // weexdebug with a host turns on Weex remote debugging and builds the proxy URL from that
        // host with a fixed port and path.
        assertTrue(WXEnvironment.sRemoteDebugMode && WXEnvironment.sRemoteDebugProxyUrl == "ws://10.0.0.2:8088/debugProxy/native")
        run("closeweexdebug")
        assertFalse(WXEnvironment.sRemoteDebugMode)
        // showuid opens a dialog whose left button copies text containing the account to the
        // clipboard.
        run("showuid")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick() // left button
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertTrue(clip.contains("driver01"))
    }

    @Test
    fun pageStackAndForegroundCallbacks() {
        val stack = ActivityStackManager.getInstance()
        // Clears any pages the stack already tracks, so the counts below start from zero.
        stack.exitApp()
        val first = Robolectric.buildActivity(HostPage::class.java).setup()
        val second = Robolectric.buildActivity(AboutActivity::class.java).setup()
        // The page created last is current, and both pages are tracked.
        assertSame(second.get(), stack.getCurrentContext())
        assertEquals(2, stack.getPageNames().size)
        assertTrue(stack.containsActivity(first.get()) && stack.hasActivityOfClass(AboutActivity::class.java.name))
        // going to the background: cached package data is dropped and the config refreshed (not again within a minute)
        DeviceUtils.installedPackageCache["x"] = true
        // A last-update time of 1 is long past, so leaving the app triggers a refresh, which
        // waitFor sees as a larger value.
        VersionConfigManager.getInstance().lastUpdateConfigFileTime = 1L
        second.pause().stop()
        // Only after both pages stop does the app count as in the background.
        first.pause().stop()
        assertTrue(DeviceUtils.installedPackageCache.isEmpty())
        waitFor("config refresh") { VersionConfigManager.getInstance().lastUpdateConfigFileTime > 1L }
        val refreshed = VersionConfigManager.getInstance().lastUpdateConfigFileTime
        // Returning and leaving again within 300 ms must leave the update time unchanged.
        first.start().resume().pause().stop()
        Thread.sleep(300)
        assertEquals(refreshed, VersionConfigManager.getInstance().lastUpdateConfigFileTime)
        // a push that arrived in the background is handled on return
        PushManager.onPushLaunch("""{"url":"hlcd://x?type=home"}""")
        assertEquals(null, next())
        first.start().resume()
        idle()
        assertEquals(MainActivity::class.java.name, next().component!!.className)
        // Destroying a page removes it from the stack.
        second.destroy()
        assertFalse(stack.containsActivity(second.get()))
        stack.exitApp()
        // exitApp finishes every page still tracked.
        assertTrue(first.get().isFinishing)
    }

    @Test
    fun snackDialogTitleBarAndLoadingView() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        SnackBarUtil.alert(about, R.string.sdcard_error)
        // The snack shows the text of the string resource, read back through lastSnack.
        assertEquals(app.getString(R.string.sdcard_error), lastSnack())
        var clicked = false
        DialogUtil.showConfirmCancelDialog(about, message = "m", rightBtnText = "ok", rightBtnClickListener = { clicked = true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick() // right button
        idle()
        // Clicking the right button runs its listener and also dismisses the dialog.
        assertTrue(clicked && !ShadowDialog.getLatestDialog().isShowing)
        // showLoading(false) shows the loading view, and loadComplete hides it as GONE rather than
        // INVISIBLE.
        about.showLoading(false)
        assertEquals(View.VISIBLE, about.loadingView.visibility)
        about.loadingView.loadComplete()
        assertEquals(View.GONE, about.loadingView.visibility)
        // The title bar's back button finishes the page.
        about.findViewById<View>(R.id.back).performClick()
        assertTrue(about.isFinishing)
    }
}
