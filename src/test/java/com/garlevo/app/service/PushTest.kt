/*
 * Feeds JSON payloads to PushManager.onPushLaunch for a signed-in driver backed by BackendRule,
 * then watches which activity the app starts. Each test first builds MainActivity and clears the
 * starts already recorded, so opened() sees only what the push caused. Some push types start a
 * page at once, while others first show a dialog that clickDialog answers by its button label. A
 * push that arrives while the main page is stopped starts nothing until that page resumes.
 */
package com.garlevo.app.service

import com.garlevo.app.business.MainActivity
import com.garlevo.app.business.account.SendSmsCodeActivity
import com.garlevo.app.business.navi.MapActivity
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.waitFor
import com.garlevo.app.trip.app
import com.garlevo.app.trip.clickDialog
import com.garlevo.app.trip.events
import com.garlevo.app.trip.find
import com.garlevo.app.trip.idle
import com.garlevo.app.trip.signIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val rule = BackendRule()
    /**
     * Sent as linkUrl in every push built by push(), whatever url is passed.
     */
    private val trip = "hlcd://app?type=carnavigation&orderCarpoolId=C3001"
    /**
     * Paired with type 99 below, where it leads to SendSmsCodeActivity.
     */
    private val changePassword = "hlcd://accountmodel?type=accountmodel&businessId=changepassword"

    @Before
    fun signIn() = rule.signIn()

    /**
     * The map goes through JSONObject so values are quoted; by default the url names order O2001
     * and carpool C3001.
     */
    private fun push(type: String, url: String = "https://push.example/order?data_id=O2001&order_carpool_id=C3001") =
        PushManager.onPushLaunch(JSONObject(mapOf("type" to type, "url" to url, "linkUrl" to trip, "title" to "提醒", "text" to "乘客在等你")).toString())

    /**
     * Tries up to 50 times, idling the main looper and then sleeping 20 ms, so work finished on
     * other threads has about a second to start a page; null means nothing started.
     */
    private fun opened(): String? {
        repeat(50) { idle(); shadowOf(app).nextStartedActivity?.let { return it.component!!.className }; Thread.sleep(20) }
        return null
    }

    @Test
    fun eachPushOpensItsPage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Drops the starts that MainActivity's own setup recorded.
        shadowOf(app).clearNextStartedActivities()
        push("21")
        assertEquals(MapActivity::class.java.name, opened())
        push("9")
        // Type 9 shows a dialog first, and only its button opens the map page.
        clickDialog("前去就位")
        assertEquals(MapActivity::class.java.name, opened())
        // The list is read after the type-30 push, so that push's dialog click must send exactly
        // one next-order event.
        val next = events("app-next-order")
        push("30")
        clickDialog("查看下一单")
        assertEquals(MapActivity::class.java.name, opened())
        assertEquals(1, next.size)
        // The backend now holds a modification request for O2001 one hour ahead; the type-34 push
        // must then show a dialog with that confirmation text instead of starting a page.
        rule.backend.requestModify("O2001", System.currentTimeMillis() + 3_600_000)
        push("34")
        waitFor("modify dialog") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.find("订单修改确认") != null } == true }
    }

    @Test
    fun typePicksHandlerUnknownFallsBack() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(app).clearNextStartedActivities()
        // a new pre-order is valid only in status 0, 1 or 3; O2001 is already assigned ("2")
        push("1")
        assertNull(opened())
        // O2004 is a new pre-order ("1"): its page opens
        push("1", "https://push.example/order?data_id=O2004&order_carpool_id=C3004")
        assertEquals(MapActivity::class.java.name, opened())
        // With type 99, the change-password link still reaches its page.
        push("99", changePassword)
        assertEquals(SendSmsCodeActivity::class.java.name, opened())
    }

    @Test
    fun backgroundPushWaitsForForeground() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(app).clearNextStartedActivities()
        // Stopping the only page sends the app to the background, so the push below must not start
        // anything yet.
        main.pause().stop()
        push("99", changePassword)
        assertNull(opened())
        Thread.sleep(2) // the return is reported only after a measurable time away
        // Bringing the page back lets the held push open its page.
        main.restart().resume()
        assertEquals(SendSmsCodeActivity::class.java.name, opened())
    }
}
