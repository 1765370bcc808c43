package com.garlevo.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.task.TaskExecutor
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.backend.DriverBackend
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Starts the app as its users do, with Robolectric as the device (README "Start"); not run by `mvn test`:
 * mvn -q test -Dtest=AppLauncher -Dlaunch='[activity:CLASS] [url:URL] [driver:PHONE] [png:FILE] STEP...'
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    private class Page(val c: ActivityController<out Activity>, val intent: Intent, val caller: Activity?) {
        val activity: Activity get() = c.get()
        var stopped = false
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val pages = mutableListOf<Page>()
    private var toasts = 0
    private var logs = 0
    private var logTags = emptyList<String>()

    companion object {
        lateinit var backend: DriverBackend

        @JvmStatic @BeforeClass fun startBackend() { backend = DriverBackend().start().useForApp() }

        @JvmStatic @AfterClass fun stopBackend() = backend.stop()
    }

    @Test
    fun launch() {
        val args = System.getProperty("launch", "").replace("{backend}", backend.url()).split(Regex("\\s+")).filter { it.isNotEmpty() }
            .map { it.substringBefore(':') to it.substringAfter(':', "") }
        val opt = args.toMap()
        logTags = args.filter { it.first == "log" }.map { it.second }
        logs = ShadowLog.getLogs().size
        // the installed package's signing certificate: a debug certificate made once with keytool
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(javaClass.getResourceAsStream("/launcher/debug.der")!!.readBytes()))
        opt["driver"]?.let { phone ->
            LoginApi.sendSmsCode(phone).blockingGet()
            CoreUserManager.getInstance().setUser(LoginApi.loginWithPhoneCode(phone, backend.lastSmsCode(phone)!!).blockingGet().data!!)
        }
        if (opt["activity"] != null) {  // a page behind the splash: start up as the splash does and let the config update land
            AppInitializer.initDeferredUI(app)
            AppInitializer.initDeferredIO(app)
            val tasks = TaskExecutor::class.java.getDeclaredField("callables").apply { isAccessible = true }.get(TaskExecutor.getInstance()) as Map<*, *>
            val end = System.currentTimeMillis() + 10_000
            while (tasks.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        }
        val url = opt["url"]?.let { Uri.parse(it) }
        val intent = opt["activity"]?.let { Intent().setClassName(app, if (it.startsWith(".")) "com.garlevo.app$it" else it).setData(url) }
            ?: if (url == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) else Intent(Intent.ACTION_VIEW, url)
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
        try {
            settle(1500)
            show("start")
            for ((verb, arg) in args) {
                if (verb in setOf("activity", "url", "driver", "png", "log")) continue
                try { step(verb, arg) } catch (e: IllegalArgumentException) { return println("!! ${if (arg.isEmpty()) verb else "$verb:$arg"}: ${e.message}") }
                settle(1000)
                show(if (arg.isEmpty()) verb else "$verb:$arg")
            }
        } finally {
            png(File(opt["png"] ?: "target/launch.png"))
        }
    }

    private fun step(verb: String, given: String) {
        val arg = given.replace(Regex("\\{sms:(\\d+)}")) { backend.lastSmsCode(it.groupValues[1]) ?: "" }  // the SMS the phone received
        when (verb) {
            "type" -> (find(arg.substringBefore('=')) as EditText).apply { requestFocus(); setText(arg.substringAfter('=')) }
            "click" -> find(arg).let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v }.performClick()
            "back" -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.onBackPressed() ?: pages.last().activity.onBackPressed()
            "wait" -> settle(arg.toLong())
            "fix" -> shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = arg.substringBefore(',').toDouble(); longitude = arg.substringAfter(',').toDouble()
                    accuracy = 5f; time = System.currentTimeMillis()
                })
            "push" -> PushManager.onPushLaunch(arg)
            else -> throw IllegalArgumentException("unknown step $verb:$arg")
        }
    }

    /** Starts a page as the system would: resolved through the package manager, in the launch mode of the manifest. */
    private fun start(intent: Intent, caller: Activity?) {
        val info = app.packageManager.queryIntentActivities(Intent(intent).setPackage(app.packageName), 0).firstOrNull()?.activityInfo
            ?: return println("-> no page of the app takes $intent")
        val same = pages.lastOrNull { it.activity.javaClass.name == info.name && !it.activity.isFinishing }
        if (same != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && same == pages.last())) {
            pages.subList(pages.indexOf(same) + 1, pages.size).forEach { it.activity.finish() }
            return same.c.newIntent(intent).let { println("-> ${info.name} (new intent)") }
        }
        pages.lastOrNull()?.takeIf { !it.stopped && !it.activity.isFinishing }?.let { it.c.pause().stop(); it.stopped = true }
        println("-> ${info.name}")
        @Suppress("UNCHECKED_CAST")
        pages += Page(Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, Intent(intent).setClassName(app, info.name)).setup(), intent, caller)
    }

    /** Idles the main looper for ms of device time, starting the pages the app opens and closing the ones it finishes. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            val top = pages.lastOrNull()?.activity
            generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed().forEach { start(it, top) }
            for (p in pages.filter { it.activity.isFinishing }) {
                pages.remove(p)
                println("<- ${p.activity.javaClass.name} finished")
                (if (p.stopped) p.c else p.c.pause().stop()).destroy()
                p.caller?.takeIf { !it.isFinishing }?.let { c ->
                    runCatching { shadowOf(c).receiveResult(p.intent, shadowOf(p.activity).resultCode, shadowOf(p.activity).resultIntent) }
                }
                pages.lastOrNull()?.takeIf { it.stopped }?.let { it.c.restart().resume(); it.stopped = false }
            }
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    private fun windows(): List<View> = listOfNotNull(pages.lastOrNull()?.activity?.window?.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    private fun idName(v: View) = if (v.id > 0) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null

    private fun views(v: View): Sequence<View> = if (!v.isShown) emptySequence() else
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** A shown view by id name, else by its visible text; top window first. */
    private fun find(name: String): View = windows().reversed().let { ws ->
        ws.flatMap { views(it) }.firstOrNull { idName(it) == name }
            ?: ws.flatMap { views(it) }.firstOrNull { it is TextView && it.text.toString().trim() == name }
            ?: throw IllegalArgumentException("no view '$name' on screen")
    }

    private fun show(label: String) {
        ShadowLog.getLogs().drop(logs).also { logs += it.size }.filter { it.type >= Log.ERROR || it.tag in logTags || "*" in logTags }
            .forEach { println("log ${"VDIWEA"[it.type - 2]}/${it.tag}: ${it.msg}" + (it.throwable?.let { t -> " $t" } ?: "")) }
        println("== $label: " + (pages.lastOrNull()?.activity?.javaClass?.name ?: "no page open (the app has closed)"))
        for (w in windows()) for (v in views(w)) if (v is WebView) println("   web page ${shadowOf(v).lastLoadedUrl}") else if (v is TextView) {
            val t = v.text.toString().trim().ifEmpty { if (v is EditText && v.hint != null) "(${v.hint})" else "" }
            if (t.isNotEmpty()) println("   " + (idName(v)?.let { "#$it " } ?: "") + t.replace('\n', ' '))
        }
        if (toasts < ShadowToast.shownToastCount()) println("   toast: " + ShadowToast.getTextOfLatestToast()).also { toasts = ShadowToast.shownToastCount() }
    }

    private fun png(file: File) {
        val dm = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val canvas = Canvas(bitmap)
        for (w in windows()) {
            canvas.save()  // the page fills the screen; a dialog window sits in its middle
            if (w != pages.lastOrNull()?.activity?.window?.decorView) canvas.translate((dm.widthPixels - w.width) / 2f, (dm.heightPixels - w.height) / 2f)
            w.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("-- screen: $file ${bitmap.width}x${bitmap.height}")
    }
}
