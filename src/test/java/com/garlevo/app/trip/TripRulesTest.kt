/*
 * Robolectric tests of the trip page against the backend held by BackendRule. Each test signs in,
 * opens the page for C3001 and drives it with slides, dialog taps and location fixes, then checks
 * the panel text and the status the backend reports. After each test, closePages runs and RxJava's
 * hooks are reset. The last test checks MapUtil's texts and a route result's totals before and
 * after parceling.
 */
package com.garlevo.app.trip

import android.os.Parcel
import android.view.View
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.DriveStep
import com.garlevo.app.business.navi.entry.AMapRouteResult
import com.garlevo.app.business.navi.map.MapUtil
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.waitFor
import com.tianmao.hlcd.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** Rules the trip pages rest on: slide threshold, status steps and confirmations, price polling, distance/time texts. */
@RunWith(RobolectricTestRunner::class)
class TripRulesTest {
    @get:Rule
    val rule = BackendRule()

    @Before
    fun signIn() = rule.signIn()

    @After
    fun close() {
        closePages()
        // Without this reset, the computation handler set in pricePollingSurvivesAFailedRequest
        // would stay in place for later tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun slideConfirmsOnlyPastHalfAndFarArrivalAsksFirst() {
        val page = openTrip("C3001")
        val sb = page.findViewById<View>(R.id.sb)
        waitFor("arrive panel") { sb.text(R.id.tv_center) == "我已就位" }
        fix(30.30, 120.22) // about 1.3 km from the pickup
        // Travel is the bar width less the thumb and its left offset taken on both sides: a 600 px
        // bar with a 100 px thumb at left 20 gives 460, so the slides below are 184 and 276 px.
        val travel = sb.width - sb.findViewById<View>(R.id.iv_slide).run { width + 2 * left }
        slide(page, travel * 0.4f)
        idle(300)
        assertFalse(dialogShowing("提前就位"))
        slide(page, travel * 0.6f)
        // Past half the slide is taken, but the far fix asks first; choosing 点错了 leaves status "2"
        // and the panel as they were.
        clickDialog("点错了")
        assertEquals("2", rule.backend.orderStatus("O2001"))
        assertEquals("我已就位", sb.text(R.id.tv_center))
        slide(page, 1000f)
        clickDialog("提前就位")
        waitFor("status 5") { sb.text(R.id.tv_center) == "开始服务" }
        assertEquals("5", rule.backend.orderStatus("O2001"))
    }

    @Test
    fun refusedStepKeepsStatusAndShowsServerMessage() {
        val page = openTrip("C3001")
        val sb = page.findViewById<View>(R.id.sb)
        waitFor("arrive panel") { sb.text(R.id.tv_center) == "我已就位" }
        rule.step("O2001", ARRIVE) // moved elsewhere meanwhile
        fix(30.2906, 120.2127)
        slide(page, 1000f)
        waitFor("refused") { dialogShowing("订单状态已变更，请刷新") }
        assertEquals("我已就位", sb.text(R.id.tv_center))
    }

    @Test
    fun pricePollingSurvivesAFailedRequest() {
        val clock = TestScheduler()
        // Every computation scheduler is now this clock, so polling runs only when the test
        // triggers or advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        rule.step("O2001", ARRIVE, BEGIN)
        val right = openTrip("C3001").findViewById<View>(R.id.sb).findViewById<TextView>(R.id.tv_right)
        waitFor("price") { clock.triggerActions(); right.text.endsWith(" 元") }
        right.text = ""
        System.setProperty("garlevo.server.url", "http://127.0.0.1:1/driver")
        // One 3-second tick polls while the property points at loopback port 1.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        Thread.sleep(300) // the refused connection fails at once
        rule.backend.useForApp()
        // Each wait step advances 3 more seconds; a price coming back shows one failed request
        // does not end the polling.
        waitFor("price after failure") { clock.advanceTimeBy(3, TimeUnit.SECONDS); right.text.endsWith(" 元") }
    }

    @Test
    fun distanceAndTimeTexts() {
        // Metres below 1000, kilometres with one decimal above (12345 gives 12.3); durations are
        // seconds: 30 gives 1 minute, 150 gives 2, 3725 (62 minutes) splits into hours and
        // minutes, 3600 stays 60 minutes.
        assertEquals(listOf("0 米", "999 米", "1.5 公里", "12.3 公里"), listOf(0, 999, 1500, 12345).map(MapUtil::formatDistance))
        assertEquals(listOf("1 分钟", "2 分钟", "60 分钟", "1 小时 2 分钟"), listOf(30, 150, 3600, 3725).map(MapUtil::formatDuration))
        // a route's totals, also after the result is parceled (as in a bundle)
        val step = DriveStep(1500f, 150f, listOf(LatLonPoint(30.0, 120.0), LatLonPoint(30.01, 120.0)))
        val route = AMapRouteResult(DriveRouteResult(listOf(DrivePath(listOf(step, step)))))
        val parcel = Parcel.obtain().apply { writeParcelable(route, 0); setDataPosition(0) }
        val back = parcel.readParcelable<AMapRouteResult>(AMapRouteResult::class.java.classLoader)!!
        // Two steps of 1500 m and 150 s sum to 3000 m and 300 s, and their two points each make 4;
        // the parceled copy must agree.
        for (r in listOf(route, back)) assertEquals(listOf("3.0 公里", "5 分钟", "4"), listOf(r.distanceStr, r.durationStr, "${r.pointList.size}"))
    }
}
