/*
 * Exercises ServiceCar, which takes location fixes on a timer, sends them to the backend in
 * batches and stops itself on an end event. The computation scheduler is replaced by a
 * TestScheduler, so timers fire only when drive advances it. IO work runs on trampoline, so each
 * upload finishes inside the tick that starts it. Every page event goes through event(), which
 * delivers the service intent the app started to a ServiceCar built in the test, and uploaded()
 * counts the GPS records the backend rule holds. RxJava plugins are reset after each test.
 */
package com.garlevo.app.service

import android.media.MediaRecorder
import com.garlevo.app.business.MainActivity
import com.garlevo.app.jrpc.bridge.RecordOrderHandler
import com.garlevo.app.net.BackendRule
import com.garlevo.app.service.location.LocationCache
import com.garlevo.app.trip.app
import com.garlevo.app.trip.idle
import com.garlevo.app.trip.signIn
import com.garlevo.app.utility.location.LocationData
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServiceCarTest {
    @get:Rule
    val rule = BackendRule()
    /**
     * Every timer the service schedules on the computation scheduler uses this clock; time stands
     * still until advanceTimeBy.
     */
    private val clock = TestScheduler()
    private lateinit var service: ServiceCar

    @Before
    fun setUp() {
        rule.signIn()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Trampoline runs upload work on the calling thread at once, so counts checked right after
        // drive are final.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** The page's bus event; the service gets the start the app asks for (a new service after it stopped itself). */
    private fun event(name: String, orderId: String? = null) {
        // orderScene is always 1; orderId may be null, and the map passes that null through.
        EventManager.getInstance().sendEvent("weex-driver-location-$name", EventParams.fromMap(mapOf("orderId" to orderId, "orderScene" to "1")))
        idle()
        val intent = shadowOf(app).nextStartedService
        // isInitialized guards the first event of a test, since reading an unset lateinit throws.
        if (!::service.isInitialized || shadowOf(service).isStoppedBySelf) service = Robolectric.buildService(ServiceCar::class.java).create().get()
        service.onStartCommand(intent, 0, 1)
    }

    /** Seconds of driving with a fix ready for every location tick (the timer ticks at 0 s, then each second). */
    private fun drive(seconds: Int) = repeat(seconds) {
        // Latitude rises by 1e-4 per second of virtual time, so each fix differs, for example
        // 30.2905 at 5 s; the fix is set before the clock moves, so every tick the advance fires
        // finds one ready.
        LocationCache.instance.setLocation(LocationData().apply { latitude = 30.29 + clock.now(TimeUnit.SECONDS) * 1e-4; longitude = 120.21 })
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
    }

    private fun uploaded() = rule.backend.gpsRecords().size

    @Test
    fun fixesGoUpInBatchesUntilEndCar() {
        event("arrive", "O2001")
        drive(15) // fixes at 0, 5, 10, 15 s, upload at 15 s
        assertEquals(4, uploaded())
        // The first record names order O2001 and carries type 4 for this arrive scene.
        assertEquals(listOf("O2001", "4"), rule.backend.gpsRecords()[0].let { listOf(it["order_ids"], it["type"]) })
        drive(5)
        // end-car must send the fix taken at 20 s, which no batch had sent yet, and then stop the
        // service.
        event("end-car")
        assertEquals(5, uploaded())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun failedUploadsKeepFixesAndSendAtMost50() {
        event("start-service", "O2001") // in service: a fix every 3 s, an upload every 5 s
        // A loopback port with no listener refuses connections, so every upload fails until the
        // backend is switched back.
        System.setProperty("garlevo.server.url", "http://127.0.0.1:1/driver")
        // Fixes fall on every multiple of 3 from 0 to 177, which is 60, and uploads on every
        // multiple of 5 from 5 to 175, which is 35; no fix is lost.
        drive(179) // 60 fixes, 35 failed uploads
        assertEquals(0, uploaded())
        rule.backend.useForApp()
        drive(1) // 180 s: the 61st fix, then an upload
        // The upload at 180 s sends only 50 of the 61 queued fixes.
        assertEquals(50, uploaded())
        drive(5)
        // Ticks 181 to 185 add the fix at 183 s, and the upload at 185 s sends the other 12,
        // making 62.
        assertEquals(62, uploaded())
    }

    @Test
    fun endCarStopsWhenQueueEmptyOrUploadRunning() {
        // With nothing queued, end-car right after start-car stops the service at once.
        event("start-car")
        event("end-car")
        assertTrue(shadowOf(service).isStoppedBySelf)
        // ServerSocket(0) binds a free port that accepts connections but never replies, so an
        // upload to it hangs.
        ServerSocket(0).use { silent ->
            event("start-car")
            drive(10)
            System.setProperty("garlevo.server.url", "http://127.0.0.1:${silent.localPort}/driver")
            // Null restores the default IO scheduler, so the hanging upload runs on its own thread
            // instead of blocking the test.
            RxJavaPlugins.setIoSchedulerHandler(null)
            drive(5) // the 15 s upload waits on a server that never answers
            event("end-car")
            // The service stops itself even while that upload is still pending.
            assertTrue(shadowOf(service).isStoppedBySelf)
        }
    }

    @Test
    fun tripRecordingIsUploadedAtEndOfService() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // startRecord through the bridge handler makes the app start the service; its intent is
        // delivered by hand just below.
        RecordOrderHandler().handle("startRecord", mapOf("orderId" to "O2001"), null)
        service = Robolectric.buildService(ServiceCar::class.java).create().get()
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
        // recorder is a private field, so reflection reads it to inspect the shadow's state.
        val recorder = ServiceCar::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(service) as MediaRecorder
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).state)
        // Puts 800 known bytes at the recorder's output path, so the uploaded file can be compared
        // with them.
        val audio = File(shadowOf(recorder).outputPath).apply { writeBytes(ByteArray(800) { it.toByte() }) }
        RecordOrderHandler().handle("stopRecord", null, null)
        // stopRecord makes a second start, delivered with start id 2, which releases the recorder.
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
        event("end-service", "O2001")
        assertFalse(audio.exists())
        // After end-service the local file is gone, and its bytes sit in the backend under some id
        // from F1001 to F1100; the exact id is not fixed.
        assertTrue((1001..1100).any { rule.backend.uploadedFile("F$it")?.contentEquals(ByteArray(800) { b -> b.toByte() }) == true })
    }
}
