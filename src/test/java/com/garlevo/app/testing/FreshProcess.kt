/*
 * freshProcess first drains background work. It shuts down the task executor's pool, the
 * TaskExecutor itself and RxJava's schedulers, so no leftover job writes into a singleton after it
 * is cleared. It then nulls or empties private fields of the user, activity-stack, app-context,
 * push, location, dialog-queue and storage singletons through reflection on their field names.
 * Finally it resets every config manager and re-runs its init. FreshProcess calls it around each
 * test; the function itself is public and can be called directly.
 */
package com.garlevo.app.testing

import com.garlevo.app.AppContext
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.configure.AbstractConfigManager
import com.garlevo.app.configure.CommonConfigManager
import com.garlevo.app.configure.NativePermissionManager
import com.garlevo.app.configure.NotchSupportManager
import com.garlevo.app.configure.PersonalConfigManager
import com.garlevo.app.configure.VersionConfigManager
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.configure.entity.IConfigEntity
import com.garlevo.app.service.location.LocationCache
import com.garlevo.app.task.TaskExecutor
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.util.dialog.DialogQueue
import com.garlevo.app.util.storage.mmkv.MmkvStorage
import com.garlevo.app.weex.cache.WeexCacheRegistry
import io.reactivex.schedulers.Schedulers
import org.junit.rules.ExternalResource
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * Robolectric keeps one class loader for all tests: around each test this ends the earlier test's background work and
 * clears the in-memory state of the app's singletons, as a new process would have it (stored data is fresh per test).
 */
open class FreshProcess : ExternalResource() {
    override fun before() = freshProcess()
    /**
     * Running after a test as well as before stops one test's leftovers from reaching a later test
     * class that has no such rule.
     */
    override fun after() = freshProcess()
}

/**
 * getDeclaredField looks only at the receiver's own class, not its superclasses. A renamed field
 * throws NoSuchFieldException here rather than being skipped.
 */
private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }

/**
 * shutdownNow interrupts running tasks. awaitTermination gives them up to 5 s, and its result is
 * not checked.
 */
fun freshProcess() {
    (TaskExecutor.getInstance().field("executor").get(TaskExecutor.getInstance()) as ExecutorService)
        .apply { shutdownNow(); awaitTermination(5, TimeUnit.SECONDS) }
    TaskExecutor.getInstance().shutdown()
    Schedulers.shutdown() // timers and work of pages no test destroyed
    // Restarting right after the shutdown leaves the schedulers usable by the next test.
    Schedulers.start()
    CoreUserManager.getInstance().let { it.field("cachedUser").set(it, null) }
    ActivityStackManager.getInstance().let { m ->
        m.field("currentActivity").set(m, null)
        (m.field("activityStack").get(m) as MutableList<*>).clear()
        m.field("backgroundTime").set(m, 0L)
    }
    AppContext.instance.apply { weexCache = null; initialized = false }
    WeexCacheRegistry.clearAll()
    PushManager.disablePush()
    // disablePush performs the shutdown, then the flag is cleared so a later test can enable push
    // again.
    PushManager.field("disabled").set(PushManager, false)
    LocationCache.instance.setLocation(null)
    DialogQueue.getInstance().let { q -> listOf("showingDialogs", "waitingQueues").forEach { (q.field(it).get(q) as MutableMap<*, *>).clear() } }
    // The receiver is null because `instance` is static, so the storage singleton is rebuilt on
    // next use.
    MmkvStorage::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    VersionConfigManager.getInstance().lastUpdateConfigFileTime = 0
    // The cast is unchecked because each manager has its own entity type. Setting config to null
    // before init() drops the cached entity.
    @Suppress("UNCHECKED_CAST")
    listOf(VersionConfigManager.getInstance(), CommonConfigManager.getInstance(), PersonalConfigManager.getInstance(),
        WeexUrlConfigManager.getInstance(), NativePermissionManager.getInstance(), NotchSupportManager.getInstance())
        .forEach { (it as AbstractConfigManager<IConfigEntity>).apply { config = null; init() } }
}
