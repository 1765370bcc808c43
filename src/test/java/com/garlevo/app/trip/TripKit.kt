/*
 * Top-level helpers shared by the trip tests, plus one piece of shared state: the `pages` list of
 * opened activity controllers. signIn logs a driver in through the server's SMS login and grants
 * the needed permissions. openTrip resolves the deep link through Router, builds MapActivity from
 * the resulting intent and records its controller. fix, slide and click each idle the main looper
 * after acting, so work posted to the main thread has run when they return. closePages must run
 * after each test to tear down and forget everything openTrip and openNavi recorded.
 */
package com.garlevo.app.trip

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.navi.MapActivity
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.net.BackendRule
import com.garlevo.app.net.await
import com.garlevo.app.testing.waitFor
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.router.Router
import com.tianmao.hlcd.R
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Shared steps of the trip tests: a signed-in driver, GPS fixes, slides, dialog buttons, bus events. */
val app: Application get() = RuntimeEnvironment.getApplication()

fun BackendRule.signIn(phone: String = "13800000001") {
    // The code must be sent first, because the login below reads it back with lastSmsCode.
    ApiClient.fetchEntity2("/send/code", Empty::class.java, mapOf("phone" to phone)).await()
    CoreUserManager.getInstance().setUser(ApiClient.fetchData("/phone/login", User::class.java,
        mapOf("phone" to phone, "code" to backend.lastSmsCode(phone))).await())
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
}

/**
 * With the default 0 ms, this runs only tasks already due and does not move the clock.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun fix(lat: Double, lng: Double) {
    val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Accuracy is 5 m and the time is now. The idle afterwards delivers the fix to listeners.
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
    })
    idle()
}

/** Drags the slide button's thumb by [dx] pixels and lets go. */
fun slide(page: Activity, dx: Float) {
    val thumb = page.findViewById<View>(R.id.sb).findViewById<View>(R.id.iv_slide)
    val t = SystemClock.uptimeMillis()
    // The thumb is pressed at x = 10, moved to 10 + dx and released there, all at the same y and
    // timestamp.
    listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx).forEach { (a, x) ->
        thumb.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 10f + x, 10f, 0))
    }
    // 500 ms of fake time lets the slide's follow-up work run.
    idle(500)
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * Depth-first search for the first TextView whose text equals [text] exactly; returns null if none
 * matches.
 */
fun View.find(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
    else -> null
}

fun View.click() {
    var v = this
    // Climbs to the nearest ancestor with a click listener, since a label often sits inside a
    // clickable container. If there is none, the topmost view is clicked.
    while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
    v.performClick()
    idle()
}

/**
 * Looks only at the latest dialog; it is false when no dialog exists or it is hidden.
 */
fun dialogShowing(text: String) = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.find(text) != null } == true

/** Clicks the button [label] of the dialog on top. */
fun clickDialog(label: String) {
    waitFor("dialog button $label") { dialogShowing(label) }
    // waitFor ensures the label is present, so the !! cannot fail here.
    ShadowDialog.getLatestDialog().window!!.decorView.find(label)!!.click()
}

/**
 * The JSON is stored under a "release" key, and init() reloads the manager from what was saved.
 */
fun weexConfig(json: String) = WeexUrlConfigManager.getInstance().run { saveToSp("""{"release":$json}"""); init() }

/** Moves [orderId] on the server through [paths] as the driver's confirmed (type 2) steps. */
fun BackendRule.step(orderId: String, vararg paths: String) = paths.forEach {
    // Each call is awaited before the next, so the steps reach the server in the given order.
    ApiClient.fetchEntity2(it, Empty::class.java, mapOf("order_ids" to orderId, "type" to "2")).await()
}

val ARRIVE = "/ordernew/driver/arrive"
val BEGIN = "/ordernew/driver/begin/service"
/**
 * Top-level, so it lives for the whole test JVM; closePages clears it.
 */
val pages = mutableListOf<ActivityController<*>>()

fun tripIntent(carpoolId: String?): Intent {
    // A null carpool id leaves the parameter out entirely. The page intent is whatever Router
    // started.
    Router.handleGarlevoUrl(app, "hlcd://app?type=carnavigation" + (carpoolId?.let { "&orderCarpoolId=$it" } ?: ""))
    return shadowOf(app).nextStartedActivity
}

fun openTrip(carpoolId: String?): MapActivity =
    Robolectric.buildActivity(MapActivity::class.java, tripIntent(carpoolId)).also { pages += it }.setup().get()

/** Destroys the pages a test opened, so no page outlives its test in the app's stacks and buses. */
fun closePages() {
    // Pages are torn down newest first. runCatching keeps a failing teardown from skipping the
    // remaining pages.
    pages.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    pages.clear()
}

/** Records the params of every [ids] event sent on the app's bus. */
fun events(vararg ids: String): MutableList<Pair<String, Any?>> {
    val seen = mutableListOf<Pair<String, Any?>>()
    // Each registration records the event id with the orderId from its params, or null when there
    // are no params. The handlers stay registered.
    ids.forEach { id -> EventManager.getInstance().register(id) { _, p -> seen += id to p?.get("orderId") } }
    return seen
}
