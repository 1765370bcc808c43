/*
 * Runs the app's screens inside a Robolectric test, driven by a script of words from the launch
 * system property, and prints what each screen shows. launch splits the words into verb:arg pairs,
 * prepares the device and the backend, and starts the first page. For each step it then calls
 * step, settle and show, and it writes a screenshot at the end even after a failed step. start and
 * settle together play the system's part: pages is a back stack that start pushes onto and settle
 * pops as pages finish, handing results back to their callers. The WebView, Camera and
 * MediaRecorder shadows pass state to the steps through their companion fields. A step that cannot
 * run throws IllegalArgumentException, which ends the script with a printed message.
 */
package com.garlevo.app

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Camera
import android.location.Location
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.business.account.control.DialogCaptcha
import com.garlevo.app.business.account.entity.Captcha
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.jrpc.page.weex.BaseWeexDelegate
import com.garlevo.app.task.TaskExecutor
import com.garlevo.app.testing.previewFrame
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.backend.DriverBackend
import com.taobao.weex.WXSDKInstance
import com.taobao.weex.bridge.JSCallback
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration

/**
 * Starts the app as its users do, with Robolectric as the device (README "Start"); not run by `mvn test`:
 * mvn -q test -Dtest=AppLauncher -Dlaunch='[activity:CLASS] [url:URL] [driver:PHONE] [png:FILE] STEP...'
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [AppLauncher.PageScript::class, AppLauncher.CameraDevice::class, AppLauncher.Microphone::class])
class AppLauncher {
    /**
     * One entry of the back stack: the controller driving the activity, the intent it came with,
     * and the page that started it with which request code. A requestCode of −1 means no result is
     * sent back.
     */
    private class Page(val c: ActivityController<out Activity>, val intent: Intent, val caller: Activity?, val requestCode: Int) {
        val activity: Activity get() = c.get()
        /**
         * Set once the page has been paused and stopped because another page went on top; settle
         * resumes the page when it is on top again.
         */
        var stopped = false
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val pages = mutableListOf<Page>()
    /**
     * Counts of the toasts and log lines already printed, so that show prints only the new ones.
     */
    private var toasts = 0
    private var logs = 0
    /**
     * Tags named by log words; '*' prints every tag, and errors are printed whatever the tags.
     */
    private var logTags = emptyList<String>()
    /**
     * Running services by class name; starting the same class again reuses its controller and only
     * calls onStartCommand once more.
     */
    private val services = mutableMapOf<String, ServiceController<out android.app.Service>>()
    /**
     * Surfaces already created, so that each SurfaceView's surfaceCreated callbacks fire only
     * once.
     */
    private val surfaces = mutableSetOf<SurfaceHolder>()
    /**
     * Weex instances that already have the event printer attached.
     */
    private val weexPages = mutableSetOf<WXSDKInstance>()
    private var asked: Triple<Activity, Int, Array<String>>? = null  // the pending system permission request
    /**
     * This keeps the last page that was on top when the stack empties, so starts made by a page
     * that has just finished are still read.
     */
    private var seen: Activity? = null  // a page's shadow reads what the app started

    companion object {
        lateinit var backend: DriverBackend

        /**
         * Started once for the whole class, before launch reads its URL.
         */
        @JvmStatic @BeforeClass fun startBackend() { backend = DriverBackend().start().useForApp() }

        @JvmStatic @AfterClass fun stopBackend() = backend.stop()
    }

    /** The page's script engine is not there: what the app sends into a web page is printed. */
    @Implements(WebView::class)
    class PageScript : ShadowWebView() {
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            super.evaluateJavascript(script, callback)
            // Printed after the shadow has recorded the script, so every script sent into a page
            // shows in the output.
            println("   js <- $script")
        }
    }

    /** The back camera: it hands a preview frame to the app when the app has asked for one. */
    @Implements(Camera::class)
    class CameraDevice : ShadowCamera() {
        @Implementation
        override fun setOneShotPreviewCallback(cb: Camera.PreviewCallback?) {
            super.setOneShotPreviewCallback(cb)
            // Only the camera that last set a one-shot callback is remembered. Clearing the
            // callback forgets it, and the frame step also forgets it after delivering one frame.
            asking = if (cb == null) null else this
        }

        fun frame(text: String?) = parameters.previewSize.let { previewFrame(it.width, it.height, text) }

        companion object { var asking: CameraDevice? = null }
    }

    /** The microphone: a started recorder gets sound into its output file while it records. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        @Implementation
        override fun start() {
            super.start()
            // Listed so that settle can feed sound into its output file; settle drops it again
            // once it stops recording.
            recording += this
        }

        companion object { val recording = mutableListOf<Microphone>() }
    }

    @Test
    fun launch() {
        // {backend} is replaced by the backend's URL first. Each word then splits at its first
        // colon: 'click:ok' gives (click, ok), and 'back' gives (back, '').
        val args = System.getProperty("launch", "").replace("{backend}", backend.url()).split(Regex("\\s+")).filter { it.isNotEmpty() }
            .map { it.substringBefore(':') to it.substringAfter(':', "") }
        // In the map a later duplicate wins, while the step loop below still sees every word.
        val opt = args.toMap()
        logTags = args.filter { it.first == "log" }.map { it.second }
        // The count starts at the present size, so log lines from before the launch are skipped.
        logs = ShadowLog.getLogs().size
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }  // a short sound, such as the scan beep
        // the installed package's signing certificate: a debug certificate made once with keytool
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(javaClass.getResourceAsStream("/launcher/debug.der")!!.readBytes()))
        opt["offer"]?.let { version ->  // the server offers a newer app: its config names a 4 MB APK
            backend.putStatic("/apk/app.apk", ByteArray(4_000_000) { it.toByte() })
            backend.putConfig("config.json", """{"versionCode":2,"versionName":"2","newVersion":{"ver":"$version","url":"${backend.url()}/apk/app.apk","des":"新版本","versionCode":999,"times":3}}""")
        }
        // For example, modify:ORDER=30 asks the backend to move ORDER to now plus 1 800 000 ms.
        opt["modify"]?.let { backend.requestModify(it.substringBefore('='), System.currentTimeMillis() + it.substringAfter('=').toLong() * 60_000) }  // the passenger moves the order's time
        // The driver logs in before any page starts, using the SMS code the backend recorded for
        // that phone.
        opt["driver"]?.let { phone ->
            LoginApi.sendSmsCode(phone).blockingGet()
            CoreUserManager.getInstance().setUser(LoginApi.loginWithPhoneCode(phone, backend.lastSmsCode(phone)!!).blockingGet().data!!)
        }
        if (opt["activity"] != null) {  // a page behind the splash: start up as the splash does and let the config update land
            AppInitializer.initDeferredUI(app)
            AppInitializer.initDeferredIO(app)
            // Reads the executor's private map of pending tasks by reflection and waits until it
            // is empty, for at most 10 s of real time.
            val tasks = TaskExecutor::class.java.getDeclaredField("callables").apply { isAccessible = true }.get(TaskExecutor.getInstance()) as Map<*, *>
            val end = System.currentTimeMillis() + 10_000
            while (tasks.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        }
        val url = opt["url"]?.let { Uri.parse(it) }
        // A name that starts with a dot is prefixed with the app's package name. Without an
        // activity, the launcher intent is used, or a VIEW intent when a url is given.
        val intent = opt["activity"]?.let { Intent().setClassName(app, if (it.startsWith(".")) "com.garlevo.app$it" else it).setData(url) }
            ?: if (url == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) else Intent(Intent.ACTION_VIEW, url)
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1)
        try {
            settle(1500)
            show("start")
            for ((verb, arg) in args) {
                // Options were consumed above; only the remaining words run as steps, in their
                // given order.
                if (verb in setOf("activity", "url", "driver", "png", "log", "offer", "modify")) continue
                // A step that cannot run prints its message and ends the script, and finally still
                // writes the screenshot.
                try { step(verb, arg) } catch (e: IllegalArgumentException) { return println("!! ${if (arg.isEmpty()) verb else "$verb:$arg"}: ${e.message}") }
                settle(1000)
                show(if (arg.isEmpty()) verb else "$verb:$arg")
            }
        } finally {
            // Written even when a step throws, so the last screen is kept; the default is
            // target/launch.png.
            png(File(opt["png"] ?: "target/launch.png"))
        }
    }

    private fun step(verb: String, given: String) {
        // {sms:PHONE} becomes the last code sent to that phone, or nothing if no code was sent.
        val arg = given.replace(Regex("\\{sms:(\\d+)}")) { backend.lastSmsCode(it.groupValues[1]) ?: "" }  // the SMS the phone received
        // A click goes to the nearest clickable ancestor of the named view, or to the view itself,
        // and is skipped when that view is disabled.
        when (verb) {
            "type" -> (find(arg.substringBefore('=')) as EditText).apply { requestFocus(); setText(arg.substringAfter('=')) }
            "click" -> find(arg).let { v -> generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable } ?: v }.takeIf { it.isEnabled }?.performClick()
            "back" -> windows().last().let { w -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { w.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
            "slide" -> slide(find(arg.substringBefore('=')), arg.substringAfter('=', "").toFloatOrNull())
            "grant", "deny" -> {
                // Only one request is held, and answering clears it, so a second answer without a
                // new request fails.
                val (caller, code, perms) = asked ?: throw IllegalArgumentException("no permission request is pending")
                asked = null
                // precise location comes with approximate, as the system's dialog grants both
                if (verb == "grant") shadowOf(app).grantPermissions(*perms, *if (ACCESS_FINE_LOCATION in perms) arrayOf(ACCESS_COARSE_LOCATION) else emptyArray())
                else shadowOf(app).denyPermissions(*perms)
                // Every permission in the request gets the same answer.
                val results = IntArray(perms.size) { if (verb == "grant") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
                // Delivers the answer through the activity's result path, using the who string the
                // platform uses for permission results.
                shadowOf(caller).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK,
                    Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, perms).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
            }
            "frame" -> (CameraDevice.asking ?: throw IllegalArgumentException("the camera is not previewing for the app")).let {
                CameraDevice.asking = null
                // A frame step with no argument passes null text to the frame builder.
                it.invokePreviewCallback(it.frame(arg.ifEmpty { null }))
            }
            "notification" -> (app.getSystemService(NotificationManager::class.java).activeNotifications.maxByOrNull { it.postTime }
                ?: throw IllegalArgumentException("no notification")).notification.let {
                // The newest notification by post time is the one tapped, and its content intent
                // is sent as a tap would send it.
                println("   tap notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)}")
                it.contentIntent?.send()
            }
            "js" -> {
                // The first shown WebView in any window gets the message.
                val web = windows().flatMap { views(it) }.filterIsInstance<WebView>().firstOrNull() ?: throw IllegalArgumentException("no web page on screen")
                val api = shadowOf(web).getJavascriptInterface("NativeAPI") ?: throw IllegalArgumentException("the page has no NativeAPI")
                Thread { api.javaClass.getMethod("sendToNative", String::class.java).invoke(api, arg) }.apply { start(); join() }  // the page's JS thread
            }
            "weex" -> {
                val page = weexPage() ?: throw IllegalArgumentException("no Weex page on screen")
                // add returns false for a page seen before, so the event printer is attached only
                // once.
                if (weexPages.add(page)) page.addEventListener { _, type, params -> println("   weex event $type: $params") }
                // The message goes to the page's hlone module, and both kinds of callback reply
                // are printed.
                val module = page.getModule("hlone")
                module.javaClass.getMethod("sendToNative", String::class.java, JSCallback::class.java).invoke(module, arg, object : JSCallback {
                    override fun invoke(data: Any?) = println("   weex <- $data")
                    override fun invokeAndKeepAlive(data: Any?) = println("   weex <- $data")
                })
            }
            "wait" -> settle(arg.toLong())
            "fix" -> shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply {
                    // fix:LAT,LNG, such as fix:31.2,121.5, reports a GPS fix that is 5 m accurate
                    // and stamped with the current time.
                    latitude = arg.substringBefore(',').toDouble(); longitude = arg.substringAfter(',').toDouble()
                    accuracy = 5f; time = System.currentTimeMillis()
                })
            "push" -> PushManager.onPushLaunch(arg)
            else -> throw IllegalArgumentException("unknown step $verb:$arg")
        }
    }

    /** Starts a page as the system would: resolved through the package manager, in the launch mode of the manifest. */
    private fun start(intent: Intent, caller: Activity?, requestCode: Int) {
        // The request waits in asked until a grant or deny step answers it, and no page is started
        // for it.
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS && caller != null) {  // the system's permission dialog
            asked = Triple(caller, requestCode, intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!)
            return println("-> system asks to allow ${asked!!.third.joinToString()} (grant / deny)")
        }
        // Resolved only within the app's own package; an intent that no page takes is printed and
        // dropped.
        val info = app.packageManager.queryIntentActivities(Intent(intent).setPackage(app.packageName), 0).firstOrNull()?.activityInfo
            ?: return println("-> no page of the app takes $intent ${intent.dataString ?: ""}")
        // The newest unfinished instance of the same page class, if there is one.
        val same = pages.lastOrNull { it.activity.javaClass.name == info.name && !it.activity.isFinishing }
        // singleTask reuses that instance wherever it is in the stack, while singleTop reuses it
        // only when it is on top. The pages above a reused page are finished.
        if (same != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && same == pages.last())) {
            pages.subList(pages.indexOf(same) + 1, pages.size).forEach { it.activity.finish() }
            return same.c.newIntent(intent).let { println("-> ${info.name} (new intent)") }
        }
        // The page being covered is paused and stopped once; stopped guards against stopping it
        // twice.
        pages.lastOrNull()?.takeIf { !it.stopped && !it.activity.isFinishing }?.let { it.c.pause().stop(); it.stopped = true }
        println("-> ${info.name}")
        // setup creates, starts and resumes the new page with a copy of the intent that names the
        // resolved class.
        @Suppress("UNCHECKED_CAST")
        pages += Page(Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, Intent(intent).setClassName(app, info.name)).setup(), intent, caller, requestCode)
    }

    /** Idles the main looper for ms of device time, starting the pages the app opens and closing the ones it finishes. */
    private fun settle(ms: Long) {
        // The loop runs until ms of real time have passed. Each pass idles the main looper for 10
        // ms and then sleeps 10 ms, so background threads also get to run.
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            val top = pages.lastOrNull()?.activity
            seen = top ?: seen
            generateSequence { shadowOf(app).nextStartedActivity }.count()  // the same starts, read below with their request codes
            // Every start found here is credited to the current top page as its caller, so a
            // result from the new page goes back to that page.
            generateSequence { shadowOf(seen!!).nextStartedActivityForResult }.toList().reversed().forEach { start(it.intent, top, it.requestCode) }
            services()
            for (v in windows().flatMap { views(it) }.filterIsInstance<SurfaceView>()) {  // a shown SurfaceView gets its surface
                val holder = shadowOf(v).fakeSurfaceHolder
                // add returns false for a holder seen before, so callbacks fire once per surface.
                if (surfaces.add(holder)) holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
            }
            Microphone.recording.removeAll { it.state != ShadowMediaRecorder.STATE_RECORDING }
            // Each pass appends 160 bytes to every active recorder's file; byte i is 64·sin(i/4),
            // so values stay between −64 and 64.
            Microphone.recording.forEach { File(it.outputPath).appendBytes(ByteArray(160) { i -> (64 * Math.sin(i / 4.0)).toInt().toByte() }) }
            // A finished page is stopped if it is still running, then destroyed. Its result goes
            // to its caller when a request code was given and the caller is still alive.
            for (p in pages.filter { it.activity.isFinishing }) {
                pages.remove(p)
                println("<- ${p.activity.javaClass.name} finished")
                (if (p.stopped) p.c else p.c.pause().stop()).destroy()
                p.caller?.takeIf { !it.isFinishing && p.requestCode >= 0 }?.let { c ->
                    shadowOf(c).internalCallDispatchActivityResult(null, p.requestCode, shadowOf(p.activity).resultCode, shadowOf(p.activity).resultIntent)
                }
                // The page uncovered by a finish is restarted and resumed.
                pages.lastOrNull()?.takeIf { it.stopped }?.let { it.c.restart().resume(); it.stopped = false }
            }
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    /** Starts and stops the app's services as the system would. */
    private fun services() {
        // Every start, including a repeat, calls onStartCommand with start id 1; the service is
        // created only on its first start.
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val name = intent.component!!.className
            val s = services.getOrPut(name) { println("-> service $name"); Robolectric.buildService(Class.forName(name) as Class<android.app.Service>, intent).create() }
            s.get().onStartCommand(intent, 0, 1)
        }
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toSet()
        // A service ends when stopService named it or when it stopped itself.
        services.filter { (name, s) -> name in stopped || shadowOf(s.get()).isStoppedBySelf }.forEach { (name, s) ->
            services.remove(name)
            println("<- service $name stopped")
            s.destroy()
        }
    }

    /** Drags the slider's thumb with a finger to [fraction] of its track (the end by default; a rotate captcha: upright). */
    private fun slide(slider: View, fraction: Float?) {
        // The finger starts half the slider's height in from its left edge, on its vertical
        // middle.
        val at = IntArray(2).also { slider.getLocationInWindow(it) }
        val x0 = at[0] + slider.height / 2f
        val y = at[1] + slider.height / 2f
        // The thumb is the last view in depth-first order, other than the slider itself, that
        // contains that start point.
        val thumb = views(slider).drop(1).last { v ->
            IntArray(2).also { v.getLocationInWindow(it) }.let { x0.toInt() in it[0] until it[0] + v.width && y.toInt() in it[1] until it[1] + v.height }
        }
        // inset is the gap between the thumb and the slider's left edge, and the same gap is kept
        // at the far end of the track.
        val inset = IntArray(2).also { thumb.getLocationInWindow(it) }[0] - at[0]
        // Without a fraction, the backend's rotation for a rotate captcha's token decides how far
        // to slide. A picture turned 90° needs (360 − 90)/360 = 0.75 of the track, and anything
        // else slides to the end.
        val turn = fraction ?: (runCatching { FragmentManager.findFragment<Fragment>(slider) }.getOrNull() as? DialogCaptcha)?.let { dialog ->
            val captcha = DialogCaptcha::class.java.getDeclaredField("captcha").apply { isAccessible = true }.get(dialog) as Captcha
            (360 - backend.captchaRotation(captcha.captchaToken)) / 360f  // what the person sees turns the picture upright
        } ?: 1f
        // Travel is the track left after both insets and the thumb: a 300 px slider with inset 4
        // and a 50 px thumb gives 242 px, so 0.75 moves 181.5 px.
        val dx = turn * (slider.width - 2 * inset - thumb.width)
        // One down, ten even moves and one up, all with t as their downTime, are sent through the
        // root view as a real touch would be.
        val t = SystemClock.uptimeMillis()
        (listOf(MotionEvent.ACTION_DOWN to 0f) + (1..10).map { MotionEvent.ACTION_MOVE to dx * it / 10 } + (MotionEvent.ACTION_UP to dx)).forEach { (a, d) ->
            slider.rootView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), a, x0 + d, y, 0))
        }
    }

    /** The Weex page on screen: the page's or its fragments' Weex delegate. */
    private fun weexPage(): WXSDKInstance? {
        val top = pages.lastOrNull()?.activity ?: return null
        // The candidates are the top page and then its fragments; the first delegate with a
        // non-null weexApi wins.
        val owners = listOf<Any>(top) + ((top as? FragmentActivity)?.supportFragmentManager?.fragments ?: emptyList())
        // Every field whose type is BaseWeexDelegate, up the whole class chain, is read by
        // reflection.
        return owners.flatMap { o -> generateSequence<Class<*>>(o.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { it.type == BaseWeexDelegate::class.java }.map { it.apply { isAccessible = true }.get(o) }.toList() }
            .firstNotNullOfOrNull { BaseWeexDelegate::class.java.getDeclaredField("weexApi").apply { isAccessible = true }.get(it) as WXSDKInstance? }
    }

    /**
     * The Activity a dialog belongs to, found by unwrapping its context, or null when none is
     * found.
     */
    private fun Dialog.page() = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity }

    /** The top page's window, the dialogs it shows and a shown popup (a snack bar). */
    private fun windows(): List<View> = listOfNotNull(pages.lastOrNull()?.activity?.window?.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing && it.page().let { p -> p == null || p == pages.lastOrNull()?.activity } }.mapNotNull { it.window?.decorView } +
        listOfNotNull((shadowOf(app).latestPopupWindow as PopupWindow?)?.takeIf { it.isShowing }?.contentView)

    /**
     * Only ids that resolve to a resource name; a lookup that fails gives null.
     */
    private fun idName(v: View) = if (v.id > 0) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null

    /**
     * Hidden views and their subtrees are skipped; the order is depth-first, with each parent
     * before its children.
     */
    private fun views(v: View): Sequence<View> = if (!v.isShown) emptySequence() else
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /** A shown view by id name, else by its visible text; top window first. */
    private fun find(name: String): View = windows().reversed().let { ws ->
        ws.flatMap { views(it) }.firstOrNull { idName(it) == name }
            ?: ws.flatMap { views(it) }.firstOrNull { it is TextView && it.text.toString().trim() == name }
            ?: throw IllegalArgumentException("no view '$name' on screen")
    }

    /**
     * For one step, prints the new log lines, the top page, every shown text and web page, and any
     * new toast.
     */
    private fun show(label: String) {
        // type − 2 indexes 'VDIWEA', running from Log.VERBOSE (2) to Log.ASSERT (7).
        ShadowLog.getLogs().drop(logs).also { logs += it.size }.filter { it.type >= Log.ERROR || it.tag in logTags || "*" in logTags }
            .forEach { println("log ${"VDIWEA"[it.type - 2]}/${it.tag}: ${it.msg}" + (it.throwable?.let { t -> " $t" } ?: "")) }
        println("== $label: " + (pages.lastOrNull()?.activity?.javaClass?.name ?: "no page open (the app has closed)"))
        for (w in windows()) for (v in views(w)) if (v is WebView) println("   web page ${shadowOf(v).lastLoadedUrl}") else if (v is TextView) {
            // An empty EditText shows its hint in parentheses instead.
            val t = v.text.toString().trim().ifEmpty { if (v is EditText && v.hint != null) "(${v.hint})" else "" }
            if (t.isNotEmpty()) println("   " + (idName(v)?.let { "#$it " } ?: "") + t.replace('\n', ' '))
        }
        // Only the latest toast is printed, even if several were shown since the last step.
        if (toasts < ShadowToast.shownToastCount()) println("   toast: " + ShadowToast.getTextOfLatestToast()).also { toasts = ShadowToast.shownToastCount() }
    }

    private fun png(file: File) {
        val dm = app.resources.displayMetrics
        // The screen is black wherever no window draws.
        val bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        val canvas = Canvas(bitmap)
        for (w in windows()) {
            canvas.save()  // the page fills the screen; a dialog window sits in its middle
            if (w != pages.lastOrNull()?.activity?.window?.decorView) canvas.translate((dm.widthPixels - w.width) / 2f, (dm.heightPixels - w.height) / 2f)
            w.draw(canvas)
            canvas.restore()
        }
        // The absolute path always has a parent, even for a bare file name, so mkdirs can create
        // the folder.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("-- screen: $file ${bitmap.width}x${bitmap.height}")
    }
}
