/*
 * Tracks the app's open pages as weak references in one shared stack and relays lifecycle events
 * to registered LifeCallback listeners. Pages are pushed at index 0 when created and removed when
 * destroyed, so every walk runs newest first while lastElement() returns the earliest page still
 * held. onAppBackground records a timestamp and clears AppContext's initialized flag. The next
 * onPageResumed reports the elapsed time and sets the flag again, while saveState and restoreState
 * carry the timestamp across recreation. Most lookups also prune entries whose page has been
 * garbage collected.
 */
package com.garlevo.app.activity

import android.app.Activity
import android.os.Bundle
import com.garlevo.app.AppContext
import com.garlevo.app.activity.listener.LifeCallback
import com.garlevo.app.core.base.PageContext
import com.garlevo.app.utility.log.LoggerTool
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Stack

class ActivityStackManager private constructor() {
    /**
     * Strong reference that onPageResumed and onPageCreated set only for pages without a parent
     * Activity; nothing but exitApp clears it.
     */
    private var currentActivity: PageContext? = null
    /**
     * Index 0 holds the most recently created page; weak references let a page be collected even
     * while its entry remains.
     */
    private val activityStack = Stack<WeakReference<PageContext>>()
    private val callbacks = mutableListOf<LifeCallback>()
    /**
     * Wall-clock milliseconds at which the app last went to the background, reset to 0 once a
     * resume has reported the gap.
     */
    private var backgroundTime = 0L

    companion object {
        /**
         * Created on the first getInstance call; SYNCHRONIZED mode makes concurrent first calls
         * share one instance.
         */
        private val instanceLazy: Lazy<ActivityStackManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                ActivityStackManager()
            }

        @JvmStatic
        fun getInstance(): ActivityStackManager {
            return instanceLazy.value
        }
    }

    /**
     * Called by getCurrentActivity and finishSameClassActivities.
     */
    private fun removeDeadActivities() {
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove()
            }
        }
    }

    /**
     * Finishes each live page newest first, then empties the stack so no stale references remain.
     */
    private fun finishAllActivities() {
        activityStack.forEach { item ->
            item.get()?.finish()
        }
        activityStack.clear()
    }

    fun addCallback(callback: LifeCallback) {
        callbacks.add(callback)
    }

    fun onPageResumed(activity: PageContext) {
        // Child pages hosted inside another Activity have a non-null parent and leave the current
        // page unchanged.
        if (activity.selfContext.parent == null) {
            setCurrentActivity(activity)
        }
        try {
            // initialized is false on a fresh start and after onAppBackground, so this branch runs
            // once per return to foreground; e.g. background at 10,000 ms and resume at 15,000 ms
            // reports 5,000. If backgroundTime is still 0, the value equals the current epoch
            // time.
            if (!AppContext.instance.initialized) {
                AppContext.instance.initialized = true
                callbacks.forEach {
                    it.onEnterForeground(
                        getCurrentActivity(),
                        System.currentTimeMillis() - backgroundTime
                    )
                }
                // Clearing it means a later saveState stores 0 rather than the already reported
                // timestamp.
                backgroundTime = 0L
            } else {
                // Resumes between pages while already in the foreground report -1 instead of an
                // elapsed time.
                callbacks.forEach {
                    it.onEnterForeground(getCurrentActivity(), -1L)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Stores backgroundTime in the outgoing state so restoreState can recover it, then lets each
     * listener add its own entries.
     */
    fun saveState(currentActivity: PageContext, outState: Bundle) {
        outState.putLong("INTENT_EXTRA_BACKGROUND_TIME", backgroundTime)
        callbacks.forEach {
            it.onSaveState(currentActivity, outState)
        }
    }

    fun setCurrentActivity(activity: PageContext) {
        currentActivity = activity
    }

    /**
     * Hands listeners the page last made current, which is null until a top-level page has been
     * created or resumed.
     */
    fun onAppPaused() {
        callbacks.forEach {
            it.onBeforeResume(getCurrentActivity())
        }
    }

    fun onAppStarted() {
        callbacks.forEach {
            it.onBeforeCreate(getCurrentActivity())
        }
    }

    /**
     * Pushes before notifying, so for a top-level page listeners receive the new page, and for a
     * child page they receive the previously current one.
     */
    fun onPageCreated(activity: PageContext, bundle: Bundle?) {
        pushActivity(activity, activity.selfContext.parent == null)
        callbacks.forEach {
            it.onAfterCreate(getCurrentActivity(), bundle)
        }
    }

    /**
     * The stack is walked newest first and each name is inserted at position 0, so the result is
     * oldest first: pushing A then B stores [B, A] and returns [A, B].
     */
    fun getPageNames(): List<String> {
        val names = mutableListOf<String>()
        if (!activityStack.isEmpty()) {
            val iterator = activityStack.iterator()
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }
                names.add(0, pageContext.getPageName())
            }
        }
        return names
    }

    /**
     * Keeps scanning after a match, so every entry referring to the page is removed, along with
     * collected ones.
     */
    private fun removeActivity(activity: PageContext) {
        if (!activityStack.isEmpty()) {
            val iterator = activityStack.iterator()
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }
                if (pageContext == activity) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Matches on getPageName and stops at the first hit.
     */
    fun containsPage(targetName: String): Boolean {
        if (!activityStack.isEmpty()) {
            val iterator = activityStack.iterator()
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }
                if (targetName == pageContext.getPageName()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Listeners are notified while the page is still in the stack; it is removed afterwards.
     */
    fun onPageDestroyed(currentActivity: PageContext) {
        callbacks.forEach {
            it.onDestroy(currentActivity)
        }
        removeActivity(currentActivity)
    }

    fun onPageStopped(currentActivity: PageContext) {

    }

    @Synchronized
    fun countActivities(className: String): Int {
        if (activityStack.isEmpty()) {
            return 0
        }
        var count = 0
        try {
            val iterator = activityStack.iterator()
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }
                if (pageContext.className == className) {
                    count++
                }
            }
        } catch (e: Exception) {
            LoggerTool.e(e.message)
        }
        return count
    }

    /**
     * backgroundTime is only overwritten when the key exists, so a bundle without it keeps the
     * in-memory value.
     */
    fun restoreState(currentActivity: PageContext, savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey("INTENT_EXTRA_BACKGROUND_TIME")) {
            backgroundTime = savedInstanceState.getLong("INTENT_EXTRA_BACKGROUND_TIME")
        }
        callbacks.forEach {
            it.onCreate(currentActivity, savedInstanceState)
        }
    }

    /**
     * Returns the Activity behind the current page, which need not be the newest stack entry.
     */
    fun getCurrentContext(): Activity? {
        return getCurrentActivity()?.selfContext
    }

    /**
     * Clearing initialized makes the next onPageResumed take the elapsed-time branch.
     */
    fun onAppBackground(activity: Activity) {
        backgroundTime = System.currentTimeMillis()
        AppContext.instance.initialized = false
        callbacks.forEach {
            it.onEnterBackground(activity)
        }
    }

    /**
     * Returns false for an empty stack, a blank name or a name not on the stack, so the loop below
     * always meets the target. Each newer page is removed and finished until the first page with
     * that name, which stays open; e.g. [D, C, B] with target B finishes D and C and returns true.
     */
    fun finishUntilPage(pageName: String, withAnimation: Boolean): Boolean {
        if (activityStack.isEmpty()) {
            return false
        }
        if (pageName.isBlank()) {
            return false
        }
        if (!containsPage(pageName)) {
            return false
        }
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val pageContext = iterator.next().get()
            if (pageContext == null) {
                iterator.remove()
                continue
            }
            if (pageName == pageContext.getPageName()) {
                return true
            }
            iterator.remove()
            pageContext.finish()
            if (withAnimation) {
                pageContext.selfContext.overridePendingTransition(0, 0)
            }
        }
        return false
    }

    /**
     * Finishes the run of newest pages whose className equals className. It stops at the first
     * page of another class, at a page whose parent's class name equals that of the stack's last
     * element, or at that last element itself. An empty stack makes lastElement throw, which is
     * logged.
     */
    fun finishSameClassActivities(className: String, withAnimation: Boolean) {
        try {
            removeDeadActivities()
            // Since pushes go to index 0, lastElement is the earliest pushed page still held.
            val topActivity = activityStack.lastElement().get() ?: return
            val topClassName = topActivity.className
            val iterator = activityStack.iterator()
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }

                val lastClassName = pageContext.className
                val lastContext = pageContext.selfContext

                if (lastClassName != className) {
                    return
                }
                if (lastContext.parent != null) {
                    if (lastContext.parent.javaClass.name == topClassName) {
                        return
                    }
                }
                if (lastContext === topActivity) {
                    return
                }
                iterator.remove()
                pageContext.finish()
                if (withAnimation) {
                    pageContext.selfContext.overridePendingTransition(0, 0)
                }
            }
        } catch (e: Exception) {
            LoggerTool.e(e.message)
        }
    }

    fun hasActivityOfClass(targetName: String): Boolean {
        if (!activityStack.isEmpty()) {
            val iterator = activityStack.iterator()
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }
                if (pageContext.className == targetName) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Finishes up to count pages from the newest end, skipping classes in ignoredClasses without
     * counting them. Returns true when it stops at count, at a child of the stack's last element
     * or at that element. Returns false when the stack is empty, the loop runs out or an exception
     * is logged. E.g. [C, B, A] with count 1 finishes C and returns true at B.
     */
    fun finishTopActivities(
        count: Int,
        ignoredClasses: ArrayList<String>?,
        withAnimation: Boolean
    ): Boolean {
        if (activityStack.isEmpty()) {
            return false
        }
        try {
            // lastElement is the oldest held page; if its reference was collected the method
            // returns false at once.
            val topActivity = activityStack.lastElement().get() ?: return false
            val iterator = activityStack.iterator()
            var currentCount = 0
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }
                val className = pageContext.className
                if (ignoredClasses != null && ignoredClasses.contains(className)) {
                    continue
                }
                //topActivity的子Activity不关闭
                if (pageContext.selfContext.parent != null) {
                    if (pageContext.selfContext.parent == topActivity) {
                        return true
                    }
                }
                if (pageContext.selfContext == topActivity) {
                    return true
                }
                // Checked before finishing, so a count of 0 or less finishes nothing.
                if (currentCount >= count) {
                    return true
                }
                iterator.remove()
                pageContext.finish()
                if (withAnimation) {
                    pageContext.selfContext.overridePendingTransition(0, 0)
                }
                currentCount++
            }
        } catch (e: Exception) {
            LoggerTool.e(e.message)
        }
        return false
    }

    /**
     * Prunes the stack as a side effect but returns the stored field unchanged.
     */
    fun getCurrentActivity(): PageContext? {
        removeDeadActivities()
        return currentActivity
    }

    /**
     * Compares the wrapped Activity rather than the page object.
     */
    fun containsActivity(target: Activity): Boolean {
        if (!activityStack.isEmpty()) {
            val iterator = activityStack.iterator()
            while (iterator.hasNext()) {
                val pageContext = iterator.next().get()
                if (pageContext == null) {
                    iterator.remove()
                    continue
                }
                if (pageContext.selfContext == target) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Inserting at index 0 keeps the newest page first for every walk over the stack.
     */
    private fun pushActivity(activity: PageContext, setCurrent: Boolean) {
        activityStack.add(0, WeakReference(activity))
        if (setCurrent) {
            setCurrentActivity(activity)
        }
    }

    /**
     * If finishing throws, the error is logged, the stack is not cleared and currentActivity is
     * kept.
     */
    fun exitApp() {
        try {
            finishAllActivities()
            currentActivity = null
        } catch (e: Exception) {
            LoggerTool.e("Exit exception", e)
        }
    }
}
