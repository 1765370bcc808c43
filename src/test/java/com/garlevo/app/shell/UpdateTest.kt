/*
 * Tests the in-app update flow under Robolectric against the BackendRule server: a new version
 * offered by config, the update dialog, DownloadService fetching an APK, the installer intent,
 * stopping a download from its notification, the dialog's show rules, and crash upload. The tests
 * share the rule's backend, the `apk` payload and the `version()` factory. Because `version()`
 * builds the same VersionNew the app parses, VersionPrefs keys and `getApkPath` resolve to the
 * entries the app itself uses. `startDownload` only works after something has started the service,
 * because it takes the next started service intent from the application shadow.
 */
package com.garlevo.app.shell

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.garlevo.app.business.MainActivity
import com.garlevo.app.configure.CommonConfigManager
import com.garlevo.app.configure.VersionConfigManager
import com.garlevo.app.core.entity.VersionNew
import com.garlevo.app.crash.CrashHandler
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.waitFor
import com.garlevo.app.utility.version.DownloadService
import com.garlevo.app.utility.version.UpdateHelper
import com.garlevo.app.utility.version.VersionPrefs
import com.tianmao.hlcd.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val rule = BackendRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The bytes cycle through 0..250, so byte 251 is 0 again. Because 251 is prime, the pattern
     * never lines up with power-of-two chunk sizes, so a dropped or repeated chunk fails the byte
     * comparison.
     */
    private val apk = ByteArray(200_000) { (it % 251).toByte() }
    /**
     * The defaults equal the newVersion block of config.json (ver 2.0, versionCode 20, times 3,
     * des "fixes"). Callers vary only code, force and times to reach each show rule.
     */
    private fun version(code: Int = 20, force: Boolean = false, times: Long = 3) =
        VersionNew("2.0", rule.backend.url() + "/apk/app.apk", "fixes", force, code, times)
    /**
     * This is a getter, so each read reflects the notifications present at that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Marks external storage as mounted before the service runs. It also checks that the next
     * started service is DownloadService, then creates it and delivers onStartCommand with startId
     * 1.
     */
    private fun startDownload(): DownloadService {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val intent = shadowOf(app).nextStartedService
        assertEquals(DownloadService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(DownloadService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun newVersionFromConfigIsOfferedDownloadedAndInstalled() {
        rule.backend.putStatic("/apk/app.apk", apk)
        // versionconfig.json lists CommonConfigManager at versionCode 2. The version config is
        // updated before the common config, whose config.json carries the offer.
        rule.backend.putConfig("versionconfig.json", """{"versionCode":2,"items":[{"moduleName":"${CommonConfigManager::class.java.name}","versionCode":2}]}""")
        rule.backend.putConfig("config.json", """{"versionCode":2,"versionName":"2","newVersion":{"ver":"2.0","url":"${version().url}","des":"fixes","versionCode":20,"times":3}}""")
        VersionConfigManager.getInstance().update()
        CommonConfigManager.getInstance().update()
        // The dialog is expected once MainActivity is set up with this config loaded.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The first showing records a show count of 1, which feeds the limits tested in
        // updateDialogShowRules.
        assertEquals(1L, VersionPrefs.getShowCount(version()))
        // The version is not forced (force false), so the close button exists; this checks its
        // label.
        assertEquals("以后再说", ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnClose).findViewById<TextView>(R.id.btnTxt).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpdate).performClick()
        startDownload()
        var installer: Intent? = null
        // Up to 100 rounds. Each round advances the main looper by one second of fake time and
        // sleeps 20 ms of real time so the download thread can progress. Once an activity start is
        // seen, later rounds do nothing.
        repeat(100) {
            if (installer == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                installer = shadowOf(app).nextStartedActivity
                Thread.sleep(20)
            }
        }
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        // The saved file must match the served payload byte for byte.
        assertArrayEquals(apk, File(UpdateHelper.getApkPath(version())).readBytes())
        // Completion must leave no progress notification behind.
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun notificationTapStopsDownload() {
        rule.backend.putStatic("/apk/app.apk", apk)
        UpdateHelper.startDownloadService(app, version())
        // Holding the backend's monitor keeps the download at 0 percent while the notification is
        // checked and tapped.
        synchronized(rule.backend) { // the server holds its answer until the stop is tapped
            startDownload()
            shadowOf(Looper.getMainLooper()).idle()
            // single() fails unless exactly one notification is showing.
            val progress = notifications.single()
            assertEquals(0, shadowOf(progress).progress)
            // Sending the content intent stands in for tapping the notification.
            progress.contentIntent.send()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // This runs after the lock is released, so the held response can finish while the stop
        // takes effect.
        waitFor("download ends") { notifications.isEmpty() }
        assertFalse(UpdateHelper.isApkDownloaded(version()))
        // A stopped download must not launch the installer.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun updateDialogShowRules() {
        // shouldPopDialog is private, so it is reached by reflection on the UpdateHelper object.
        // This local `rule` shadows the class property.
        val rule = UpdateHelper::class.java.getDeclaredMethod("shouldPopDialog", VersionNew::class.java).apply { isAccessible = true }
        fun pops(v: VersionNew) = rule.invoke(UpdateHelper, v) as Boolean
        assertFalse(pops(VersionNew(url = "", versionCode = 20)))
        // Code 19 is refused while 20 pops, so the version cutoff lies between them.
        assertFalse(pops(version(code = 19)))
        assertTrue(pops(version()))
        VersionPrefs.setShowCount(version(), 1)
        // After one showing, an 11-hour gap since the last show is too soon and a 12-hour gap is
        // enough.
        VersionPrefs.setLastShowTime(version(), System.currentTimeMillis() - 11 * 3_600_000L)
        assertFalse(pops(version()))
        VersionPrefs.setLastShowTime(version(), System.currentTimeMillis() - 12 * 3_600_000L)
        assertTrue(pops(version()))
        VersionPrefs.setShowCount(version(), 3)
        // A show count of 3 equals times = 3, so the dialog stops popping.
        assertFalse(pops(version()))
        // A forced version pops even after the count is used up.
        assertTrue(pops(version(force = true)))
        // times = 0 never pops, even with a show count of 0.
        assertFalse(pops(version(times = 0).also { VersionPrefs.setShowCount(it, 0) }))
    }

    @Test
    fun crashIsUploadedThenPassedOn() {
        // The app installs CrashHandler as the default handler when it starts.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is CrashHandler)
        var passed: Throwable? = null
        val crash = IllegalStateException("boom")
        // A fresh CrashHandler is built with a lambda as the next handler, which must receive the
        // very same throwable.
        CrashHandler({ _, e -> passed = e }, app).uncaughtException(Thread.currentThread(), crash)
        assertSame(crash, passed)
        // The upload is asynchronous, so the test waits until the backend has recorded a log.
        waitFor("error log") { rule.backend.errorLogs().isNotEmpty() }
        val log = rule.backend.errorLogs().single()
        assertEquals("1.9", log["app_version"])
        assertTrue(log["error_msg"]!!.contains("IllegalStateException: boom"))
    }
}
