/*
 * Tests NaviActivity both on its own and as a child of the trip map page, through the request and
 * result codes the two pages exchange. Here 500 is the request code, 600 the result after
 * arriving, and 700 the result when the driver leaves after a data failure. Results are handed
 * from navi to map by hand with receiveResult. openNavi adds each controller to TripKit's pages so
 * closePages destroys it with the map.
 */
package com.garlevo.app.trip

import android.content.Intent
import android.view.View
import com.garlevo.app.business.navi.NaviActivity
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.net.BackendRule
import com.garlevo.app.net.await
import com.garlevo.app.service.location.LocationCache
import com.garlevo.app.testing.waitFor
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import com.tianmao.hlcd.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Turn-by-turn navigation (NaviActivity) opened from the trip map and handing results back. */
@RunWith(RobolectricTestRunner::class)
class NaviPageTest {
    @get:Rule
    val rule = BackendRule()

    @Before
    fun signIn() = rule.signIn()

    @After
    fun close() = closePages()

    private fun openNavi(intent: Intent): NaviActivity =
        Robolectric.buildActivity(NaviActivity::class.java, intent).also { pages += it }.setup().get()

    /**
     * Fetches the trip detail synchronously and passes the first order of C3001 under the route
     * extra.
     */
    private fun naviIntent() = Intent(app, NaviActivity::class.java).putExtra("INTENT_KEY_ROUTE_DETAILS",
        OrderApi.getOrderTripDetail("C3001").await().orderInfoDtoList!![0])

    @Test
    fun navigationFromTopBarReturnsNewStatus() {
        val map = openTrip("C3001")
        fix(30.30, 120.22)
        val start = map.findViewById<View>(R.id.map_top_view).findViewById<View>(R.id.tv_start_navi)
        // The start button becomes visible once a route result exists, which needs the fix above.
        waitFor("route result") { start.visibility == View.VISIBLE }
        start.click()
        val request = shadowOf(map).nextStartedActivityForResult
        assertEquals(500, request.requestCode)
        // Opens navigation with the exact intent the map requested, so the result can be matched
        // to that request.
        val navi = openNavi(request.intent)
        val top = navi.findViewById<View>(R.id.navi_top_view)
        waitFor("navigating") { top.findViewById<View>(R.id.tv_loading).visibility == View.GONE }
        fix(30.2910, 120.2130)
        waitFor("navi info") { top.text(R.id.tv_distance).startsWith("剩余 ") }
        // The cache must hold the latest fix that navigation received.
        assertEquals(30.2910, LocationCache.instance.consumeLocation()!!.latitude, 1e-6)
        assertEquals("我已就位", navi.findViewById<View>(R.id.sb).text(R.id.tv_center))
        slide(navi, 1000f)
        waitFor("arrived") { navi.isFinishing }
        assertEquals(600, shadowOf(navi).resultCode)
        // The result is delivered to the map by hand, and the map must move on to status 5.
        shadowOf(map).receiveResult(request.intent, 600, shadowOf(navi).resultIntent)
        waitFor("map moves on") { map.findViewById<View>(R.id.sb).text(R.id.tv_center) == "开始服务" }
    }

    @Test
    fun routeFailureIsRetriedUntilAFixArrives() {
        val navi = openNavi(naviIntent())
        val loading = navi.findViewById<View>(R.id.navi_top_view).findViewById<View>(R.id.tv_loading)
        // With no fix yet, the route cannot be computed and loading stays visible.
        idle(100)
        assertEquals(View.VISIBLE, loading.visibility)
        fix(30.30, 120.22)
        // The fix makes navigation retry the route until loading disappears.
        waitFor("retried route") { loading.visibility == View.GONE }
    }

    @Test
    fun tripDataFailureLetsDriverLeaveWith700() {
        val map = openTrip("C3001")
        map.startActivityForResult(naviIntent(), 500)
        val request = shadowOf(map).nextStartedActivityForResult
        val navi = openNavi(request.intent)
        idle()
        // Points the server URL property at port 1 on localhost, where nothing listens, so the
        // reload that follows fails.
        System.setProperty("garlevo.server.url", "http://127.0.0.1:1/driver")
        // This event triggers a reload of the trip data, which fails and offers the exit dialog.
        EventManager.getInstance().post("weex-modify-order-allow",
            EventParams.fromMap(mapOf("orderId" to "O2001", "orderCarpoolId" to "C3001")))
        clickDialog("退出导航")
        assertEquals(700, shadowOf(navi).resultCode)
        shadowOf(map).receiveResult(request.intent, 700, null)
        // Receiving 700 makes the map page close as well.
        assertEquals(true, map.isFinishing)
    }
}
