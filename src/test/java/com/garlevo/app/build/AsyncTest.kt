/*
 * Checks two asynchronous helpers: the RxJava countdown under a virtual clock, and TaskExecutor's
 * rule that one task instance may be in flight only once at a time. The countdown test swaps the
 * RxJava scheduler hooks before subscribing and resets them in finally, so later tests get the
 * usual schedulers even if an assertion fails. The executor test holds a background call on a
 * latch to catch the duplicate submit, then idles the main looper, because the task's callbacks
 * are delivered there.
 */
package com.garlevo.app.build

import android.os.Looper
import com.garlevo.app.extensions.CountdownUtils
import com.garlevo.app.task.TaskExecutor
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AsyncTest {
    @Test
    fun countdownTicksDownToZeroOncePerSecond() {
        // Computation work runs on a TestScheduler so time moves only when the test advances it,
        // while io and main-thread work run inline on the test thread.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        try {
            val three = CountdownUtils.countdown(3).test()
            clock.advanceTimeBy(2, TimeUnit.SECONDS)
            // countdown(3) emits 3 at once and one lower value per virtual second, so after 2 s
            // the values are 3, 2, 1 and the stream is still open.
            three.assertValues(3, 2, 1).assertNotComplete()
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            three.assertValues(3, 2, 1, 0).assertComplete()
            // A negative start is brought up to zero: it emits a single 0 and completes.
            val negative = CountdownUtils.countdown(-5).test()
            clock.triggerActions()
            negative.assertValues(0).assertComplete()
        } finally {
            RxJavaPlugins.reset(); RxAndroidPlugins.reset()
        }
    }

    @Test
    fun taskExecutorRunsOneCopyOfATaskAtATime() {
        val gate = CountDownLatch(1)
        val seen = mutableListOf<String>()
        val task = object : TaskExecutor.TaskAdapter<String>() {
            override fun onStart() { seen += "start" }
            override fun doInBackground(): String { gate.await(5, TimeUnit.SECONDS); return "done" }
            override fun onFinish(result: String) { seen += result }
        }
        val executor = TaskExecutor.getInstance()
        val first = executor.submit(task)!!
        // While the first run is blocked on the gate, submitting the same instance again returns
        // null instead of a second future.
        assertNull(executor.submit(task))
        gate.countDown()
        first.get(5, TimeUnit.SECONDS)
        // onStart and onFinish are posted to the main looper, so it must be idled before the list
        // shows them.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start", "done"), seen)
        // Once the first run has ended, the same instance can be submitted again.
        executor.submit(task)!!.get(5, TimeUnit.SECONDS)

        val failed = CountDownLatch(1)
        executor.submit(object : TaskExecutor.TaskAdapter<Int>() {
            override fun doInBackground(): Int = throw IllegalStateException("boom")
            // An exception thrown in doInBackground reaches onFailure on the main thread; the
            // latch shows that the message arrived unchanged.
            override fun onFailure(e: Exception) { if (e.message == "boom") failed.countDown() }
        })!!.get(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, failed.count)
    }
}
