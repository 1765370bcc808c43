/*
 * Drives the trip map page through its deep link against BackendRule's server. Each test signs in
 * a driver, opens the page with openTrip, then feeds GPS fixes, slides and dialog clicks through
 * TripKit helpers. It checks views, the server's order status and events posted on the bus. The
 * page follows the server's order status: a full slide on the slide button moves the order one
 * step, and dialogs confirm or refuse steps. Every opened page is tracked in TripKit's pages list
 * and destroyed after each test.
 */
package com.garlevo.app.trip

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.amap.api.maps.MapView
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.jrpc.page.weex.CommonWeexActivity
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.waitFor
import com.garlevo.app.utility.manager.lib.EventManager
import com.tianmao.hlcd.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The trip map page (MapActivity) driven from its deep link against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapPageTest {
    @get:Rule
    val rule = BackendRule()

    @Before
    fun signIn() = rule.signIn()

    @After
    fun close() = closePages()

    /**
     * Joins the value of every extra into one string, so a test can search for a fragment such as
     * orderId=O2001 without knowing the extra's key.
     */
    private fun extrasOf(i: Intent) = i.extras!!.keySet().joinToString { "${i.extras!!.get(it)}" }

    @Test
    fun tripMapLoadsFromDeepLink() {
        val page = openTrip("C3001")
        val map = page.findViewById<MapView>(R.id.mapView).map
        // Two markers are expected once the trip data arrives; a fix is then needed before a route
        // is drawn.
        waitFor("trip") { map.mapScreenMarkers.size == 2 }
        fix(30.30, 120.22)
        waitFor("route") { map.polylines.size == 1 }
        val top = page.findViewById<View>(R.id.map_top_view)
        assertEquals("火车东站", top.text(R.id.tv_address))
        val figures = top.findViewById<TextView>(R.id.tv_distance).text as Spanned
        // The exact text includes the double spaces around the figures.
        assertEquals("剩余  1.3 公里  2 分钟", figures.toString())
        // Takes the first color span that starts at or after the first digit.
        val digit = figures.getSpans(figures.indexOfFirst { it.isDigit() }, figures.length, ForegroundColorSpan::class.java).first()
        assertTrue(ColorUtils.calculateContrast(digit.foregroundColor, (top.background as ColorDrawable).color) > 4.5) // readable on the card
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.mev).visibility)
        assertEquals("文化广场", page.findViewById<View>(R.id.mev).text(R.id.tv_address_end))
    }

    @Test
    fun missingOrderIdClosesPage() {
        val page = openTrip(null)
        // Each round advances fake time by 1100 ms, so a delayed finish gets to run.
        waitFor("finish") { idle(1100); page.isFinishing }
    }

    @Test
    fun statusPanelsStepTheOrderToSettlement() {
        // The %s in the template receives the order id, which the check on the started fee page
        // relies on.
        weexConfig("""{"feeSettlement":"hlcd://app?type=weex&url=fee&orderId=%s"}""")
        val seen = events("weex-driver-location-arrive", "weex-driver-location-start-service", "weex-driver-location-end-service")
        val page = openTrip("C3001")
        val map = page.findViewById<MapView>(R.id.mapView).map
        val sb = page.findViewById<View>(R.id.sb)
        waitFor("arrive panel") { sb.text(R.id.tv_center) == "我已就位" }
        fix(30.2906, 120.2127)
        // A 1000 px slide is treated as a full slide and moves the order one step; status becomes
        // 5 on the server.
        slide(page, 1000f)
        waitFor("status 5") { sb.text(R.id.tv_center) == "开始服务" }
        assertEquals("5", rule.backend.orderStatus("O2001"))
        waitFor("route drawn again") { map.polylines.size == 1 }
        // 20 minutes before the booked time the server asks to confirm an early start
        slide(page, 1000f)
        clickDialog("提前开始服务")
        waitFor("status 6") { sb.text(R.id.tv_center) == "结束服务" }
        // The price label fills in after status 6; the test only checks its unit suffix.
        waitFor("price") { sb.text(R.id.tv_right).endsWith(" 元") }
        waitFor("location followed again") { map.polylines.size == 1 }
        fix(30.2765, 120.1640)
        slide(page, 1000f)
        waitFor("settlement") { page.isFinishing }
        assertEquals("7", rule.backend.orderStatus("O2001"))
        // The fee page is launched from the feeSettlement template with O2001 substituted into it.
        assertTrue(extrasOf(shadowOf(app).nextStartedActivity).contains("orderId=O2001"))
        // Each event must fire exactly once, in service order, with O2001 as its orderId.
        assertEquals(listOf("weex-driver-location-arrive" to "O2001", "weex-driver-location-start-service" to "O2001",
            "weex-driver-location-end-service" to "O2001"), seen)
    }

    @Test
    fun finishedTripOpensServerFeePageAsWeexWithOrderId() {
        // Unlike weexConfig, update() fetches the URL config from the server.
        WeexUrlConfigManager.getInstance().update()
        // The order is stepped past arrive, begin and end service before the page opens, so the
        // page goes straight to settlement.
        rule.step("O2001", ARRIVE, BEGIN, "/ordernew/driver/end/service")
        val page = openTrip("C3001")
        waitFor("settlement") { page.isFinishing }
        val fee = shadowOf(app).nextStartedActivity
        assertEquals(CommonWeexActivity::class.java.name, fee.component!!.className)
        // The render URL is the server URL plus /weex/fee.js, with showtype=weex and the orderId
        // appended.
        assertEquals("${rule.backend.url()}/weex/fee.js?showtype=weex&orderId=O2001",
            fee.getStringExtra("NativeBridgeConstants.INTENT_EXTRA_RENDER_URL"))
    }

    @Test
    fun pickupPanelShowsArriveByTime() {
        val mev = openTrip("C3001").findViewById<View>(R.id.mev)
        fix(30.30, 120.22)
        waitFor("arrive-by time") { mev.text(R.id.tv_top_title).matches(Regex("·请在 \\d\\d:\\d\\d 前到达约定地点")) }
    }

    @Test
    fun driverWithOneOrderSeesNoNextTrip() {
        // A second driver who has only order C3003.
        rule.signIn("13800000002")
        val page = openTrip("C3003")
        val sb = page.findViewById<View>(R.id.sb)
        waitFor("arrive panel") { sb.text(R.id.tv_center) == "我已就位" }
        fix(30.1750, 120.2920)
        slide(page, 1000f)
        waitFor("status 5") { sb.text(R.id.tv_center) == "开始服务" }
        slide(page, 1000f)
        clickDialog("提前开始服务")
        waitFor("status 6") { sb.text(R.id.tv_center) == "结束服务" }
        // Gives the next-trip entry time to appear before checking that it stays hidden.
        idle(500)
        assertEquals(View.GONE, page.findViewById<View>(R.id.mev).findViewById<View>(R.id.tv_next).visibility)
    }

    @Test
    fun callPassengerAsBooker() {
        val mev = openTrip("C3002").findViewById<View>(R.id.mev)
        waitFor("sheet") { mev.text(R.id.tv_address_start) == "文化广场" }
        mev.findViewById<View>(R.id.tv_call).click()
        // Picks the booker entry from the dialog, then dismisses the notice that follows. The dial
        // intent must carry the booker's number.
        clickDialog("预订人")
        clickDialog("我知道了")
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900000012", dial.dataString)
    }

    @Test
    fun cancelOrderShowsDailyLimitThenCancels() {
        // With 3 cancels already today, the first attempt shows the limit dialog and the order
        // stays at status 2. After the count is reset to 0, the same cancel succeeds and the order
        // reaches status 8.
        rule.backend.cancelledToday("D1001", 3)
        val page = openTrip("C3001")
        val mev = page.findViewById<View>(R.id.mev)
        waitFor("sheet") { mev.text(R.id.tv_address_start) == "火车东站" }
        mev.findViewById<View>(R.id.tv_cancel).click()
        clickDialog("确认")
        waitFor("limit shown") { dialogShowing("今日取消次数已达上限") }
        assertEquals("2", rule.backend.orderStatus("O2001"))
        rule.backend.cancelledToday("D1001", 0)
        mev.findViewById<View>(R.id.tv_cancel).click()
        clickDialog("确认")
        waitFor("closed") { page.isFinishing }
        assertEquals("8", rule.backend.orderStatus("O2001"))
    }

    @Test
    fun nextOrderCardAndPreview() {
        // The orderNext entry is configured and the order is stepped to begun service, so the
        // next-order entry can show.
        weexConfig("""{"orderNext":"hlcd://app?type=weex&url=nextorder"}""")
        rule.step("O2001", ARRIVE, BEGIN)
        val page = openTrip("C3001")
        val next = page.findViewById<View>(R.id.mev).findViewById<View>(R.id.tv_next)
        waitFor("next entry") { next.visibility == View.VISIBLE }
        next.click()
        assertTrue(extrasOf(shadowOf(app).nextStartedActivity).contains("nextorder"))
        // Posting this event on the bus is what brings up the next-order card.
        EventManager.getInstance().post("app-next-order")
        waitFor("next card") { page.findViewById<View>(R.id.nv).visibility == View.VISIBLE }
    }

    @Test
    fun passengerChangesAreConfirmedAndPageRefreshesAfterReject() {
        // Only the service time is moved, one hour ahead.
        rule.backend.requestModify("O2001", System.currentTimeMillis() + 3_600_000)
        val page = openTrip("C3001")
        waitFor("modify asked") { dialogShowing("订单修改确认") }
        // only the service time changed, so only it is listed
        val message = ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tv_prompt)
        // Captures each bracketed field name in the prompt; exactly one is expected.
        assertEquals(listOf("用车时间"), Regex("\\[([^\\]]+)]修改为").findAll(message).map { it.groupValues[1] }.toList())
        // The cancel request is queued before rejecting, so the reload triggered by the reject
        // finds it.
        rule.backend.requestCancel("O2001")
        clickDialog("拒绝")
        // the reject event reloads the trip, which now asks about the passenger's cancel
        clickDialog("同意")
        waitFor("closed") { page.isFinishing }
        assertEquals("8", rule.backend.orderStatus("O2001"))
    }

    @Test
    fun newDeepLinkReloadsOpenPage() {
        // openTrip appends its controller to pages, so last() returns the one just opened.
        val controller = pages.also { openTrip("C3001") }.last()
        val mev = controller.get().findViewById<View>(R.id.mev)
        waitFor("first trip") { mev.text(R.id.tv_address_start) == "火车东站" }
        // newIntent reaches the same activity instance, so the same sheet view must switch to the
        // second trip.
        controller.newIntent(tripIntent("C3002"))
        waitFor("second trip") { mev.text(R.id.tv_address_start) == "文化广场" }
    }
}
