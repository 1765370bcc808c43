/*
 * Gives each test its own started backend on top of the FreshProcess reset, plus await helpers
 * that block on RxJava Singles.
 */
package com.garlevo.app.net

import android.app.Application
import com.garlevo.app.AppContext
import com.garlevo.app.testing.FreshProcess
import com.garlevo.backend.DriverBackend
import io.reactivex.Single
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** Starts the backend stand-in on 127.0.0.1 and points the app at it for one test, in a fresh process. */
class BackendRule : FreshProcess() {
    lateinit var backend: DriverBackend

    override fun before() {
        // AppContext gets the application before FreshProcess setup runs; the backend is then
        // started and useForApp points the app at it.
        AppContext.setApplication(RuntimeEnvironment.getApplication() as Application)
        super.before()
        backend = DriverBackend().start().useForApp()
    }

    override fun after() {
        super.after()
        backend.stop()
        // Clears the server and config URL properties, which tests may set, so the next test
        // starts without them.
        System.clearProperty("garlevo.server.url")
        System.clearProperty("garlevo.config.url")
    }
}

/**
 * Waits up to 20 seconds, fails on any error and requires exactly one value; awaitError likewise
 * requires exactly one error.
 */
fun <T : Any> Single<T>.await(): T = test().awaitDone(20, TimeUnit.SECONDS).assertNoErrors().values().single()

fun Single<*>.awaitError(): Throwable = test().awaitDone(20, TimeUnit.SECONDS).errors().single()
