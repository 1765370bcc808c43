/*
 * Provides a base activity that wires lifecycle, event-bus, immersion-bar, activity-result and
 * permission plumbing for its subclasses. In onCreate it creates the UI handler, reads the
 * close-animation extra and registers event-bus handlers: one per id declared through BusId, plus
 * logout and close-all events. Every handler is kept in mEvents and unregistered in onDestroy.
 * Each setContentView variant applies the immersion bar after the layout is set. Activity results
 * and permission results are passed once to listeners stored beforehand.
 */
package com.garlevo.app.core.base

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.mvp.ActivityResultListener
import com.garlevo.app.permission.helper.PermissionHelper
import com.garlevo.app.core.annotation.BusId
import com.garlevo.app.core.control.SnackBarUtil
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.utility.manager.lib.MessageCallback
import com.garlevo.app.utility.manager.lib.MessageHandler
import com.garlevo.app.utility.router.Router
import com.tianmao.hlcd.R

abstract class BaseFragmentActivity :
    FragmentActivity(),
    PageContext,
    FragmentCallbacks {

    companion object {
        /**
         * Key of the intent extra that onCreate copies into animType; when its value is "1",
         * finish plays the close-from-top-to-bottom transition.
         */
        const val INTENT_EXTRA_ANIMATION_TYPE: String =
            "com.garlevo.app.business.base.BaseFragmentActivity.INTENT_EXTRA_ANIMATION_TYPE"
    }

    /**
     * Set in onCreate, so reading it earlier throws because it is lateinit.
     */
    lateinit var uiHandler: Handler
    private lateinit var animType: String
    lateinit var immersionBar: ImmersionBar
    private var pageName: String = "unknown_${this}" // base name
    /**
     * Listeners keyed by request code; onActivityResult removes each one after calling it.
     */
    private val activityAsyncCallback = SparseArray<ActivityResultListener>()
    private var lastClick: Long = 0
    private var lastIntent: Intent? = null
    private var activityIsRunning = false

    override fun getPageName(): String = pageName

    override fun setPageName(pageName: String) {
        this.pageName = pageName
    }

    override fun getActivityAsyncCallback(): SparseArray<ActivityResultListener> = activityAsyncCallback

    override fun getClassName(): String {
        return javaClass.name
    }

    protected open fun onLogoutSuccess() {
        finish()
    }

    /**
     * Holds a single pending permission listener; a new call to setRequestPermissionCallback
     * replaces it.
     */
    private var sPermissionListener: PermissionHelper.RequestListener? = null

    /**
     * Holds the handlers returned by EventManager.register, so clearEvents can unregister them.
     */
    protected var mEvents: ArrayList<MessageHandler> = ArrayList()
    var mDialogMap: MutableMap<String, Dialog?> = LinkedHashMap()

    /**
     * Reads BusId from the runtime class and registers each of its ids with priority 0 and a
     * shared callback that forwards to handleEvent; with no annotation or no ids, nothing is
     * registered.
     */
    private fun registerEventBus() {
        // Every event id declared through BusId shares this callback.
        val callback =
            MessageCallback { sender, result ->
                val eventId = result.eventId
                handleEvent(eventId, result)
            }

        val annotation: BusId? = this.javaClass.getAnnotation(BusId::class.java)
        if (annotation != null) {
            val ids = annotation.eventId
            if (ids != null) {
                for (id in ids) {
                    registerEventBus(id, 0, callback)
                }
            }
        }
    }

    override fun onLoginSuccessBySpecialUrl(url: String) {
        Router.handleUrl(url, selfContext)
    }

    /**
     * 清理当前页面所有dialog。
     */
    fun clearDialog() {
        for ((key, value) in mDialogMap) {
            DialogUtil.dismissDialog(value)
        }
    }

    fun clearEvents() {
        for (mMessageHandler in mEvents) {
            EventManager.getInstance().unregister(mMessageHandler)
        }
    }

    /**
     * The transition is set after super.finish; enter animation 0 means only the closing animation
     * plays.
     */
    override fun finish() {
        super.finish()
        val type = animType
        if (type.isNotEmpty() && "1".isNotEmpty() && type == "1") {
            overridePendingTransition(0, R.anim.activity_close_from_top_to_bottom)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearEvents()
        SnackBarUtil.dismiss(selfContext)
    }

    /**
     * Re-marks this activity as current, then dispatches once: for request code 7 with RESULT_OK,
     * the listener at key 7 gets true, the data and 7, and is then removed, so a later result with
     * code 7 finds nothing.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityStackManager.getInstance().setCurrentActivity(this)
        val callback: ActivityResultListener? =
            activityAsyncCallback[requestCode]
        if (callback != null) {
            callback.onActivityResult(resultCode == RESULT_OK, data, requestCode)
            activityAsyncCallback.remove(requestCode)
        }
    }

    /**
     * The order matters: animType must be set before anything can call finish, such as the
     * close-all event. immersionBar must be set before a subclass calls setContentView, so
     * subclasses call it after super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiHandler = Handler()
        animType =
            intent.getStringExtra(INTENT_EXTRA_ANIMATION_TYPE) ?: ""

        registerEventBus()
        immersionBar = ImmersionBar.with(this)

        // A logout broadcast runs onLogoutSuccess, which finishes this page unless a subclass
        // overrides it.
        registerEventBus(
            "MODULE_COMMON_EVENT_LOGOUT_SUCCESS",
            0,
            MessageCallback { sender, result ->
                onLogoutSuccess()
            },
        )

        // A close-all broadcast finishes every activity that registered it here.
        registerEventBus(
            "MODULE_COMMON_EVENT_CLOSE_ALL_ACTIVITY",
            0,
            MessageCallback { sender, result ->
                finish()
            },
        )
    }

    override fun onPause() {
        super.onPause()
        activityIsRunning = false
        DeviceUtils.adjustActivityLayout(selfContext)
    }

    /**
     * An empty permissions array, as from an interrupted request, returns early and keeps the
     * listener. Otherwise the listener gets only the permission names, not grantResults, and is
     * then cleared.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isEmpty()) {
            return
        }
        if (sPermissionListener != null) {
            sPermissionListener!!.onPermissionsResult(permissions)
        }
        sPermissionListener = null
    }

    override fun onRestart() {
        super.onRestart()
        ActivityStackManager.getInstance().onAppStarted()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        ActivityStackManager.getInstance().restoreState(this, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        activityIsRunning = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ActivityStackManager.getInstance().saveState(this, outState)
    }

    /**
     * Applies the default bar style: fit system windows, title-bar colour, keyboard-aware layout
     * and dark status-bar icons. A null bar skips all of it.
     */
    protected open fun initParentImmersionBar(immersionBar: ImmersionBar?) {
        // Obfuscated b(true) is taken as keyboardEnable(true).
        immersionBar
            ?.fitsSystemWindows(true)
            ?.statusBarColor(R.color.bg_title_bar)
            ?.keyboardEnable(true)
            ?.statusBarDarkFont(true)
            ?.init()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initParentImmersionBar(immersionBar)
    }

    override fun setRequestPermissionCallback(callback: PermissionHelper.RequestListener) {
        sPermissionListener = callback
    }

    /**
     * Lets a subclass set a layout without the default immersion bar, such as when it styles the
     * bars itself.
     */
    fun setContentView(layoutResID: Int, withImmersionBar: Boolean) {
        super.setContentView(layoutResID)
        if (withImmersionBar) {
            initParentImmersionBar(immersionBar)
        }
    }

    /**
     * Registers without an explicit priority, using EventManager's two-argument register.
     */
    fun registerEventBus(eventId: String?, callback: MessageCallback?) {
        mEvents.add(EventManager.getInstance().register(eventId, callback))
    }

    fun setContentView(view: View?, withImmersionBar: Boolean) {
        super.setContentView(view)
        if (withImmersionBar) {
            initParentImmersionBar(immersionBar)
        }
    }

    /**
     * The priority is passed through to EventManager, which decides the dispatch order.
     */
    fun registerEventBus(eventId: String?, priority: Int, callback: MessageCallback?) {
        mEvents.add(EventManager.getInstance().register(eventId, callback, priority))
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        initParentImmersionBar(immersionBar)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        initParentImmersionBar(immersionBar)
    }

    open fun getModuleName(): String {
        return "tianmao"
    }

    /**
     * Returns this activity, so calls such as Router.handleUrl and SnackBarUtil.dismiss get the
     * concrete base type.
     */
    override fun getSelfContext(): BaseFragmentActivity = this

    /**
     * Called for every event id declared through [BusId] on the subclass.
     */
    @CallSuper
    open fun handleEvent(eventId: String, result: EventParams?) {
    }

    protected open fun isSetStackTop(): Boolean {
        return true
    }

    // Hook for subclasses to show a loading state.
    protected open fun loading() {
    }

    // Hook for subclasses to hide the loading state.
    protected open fun loadingComplete() {
    }
}
