/*
 * Routes push payloads, flattened from a JSON object into string pairs, to the handler registered
 * under their "type" value, or to the one under "other". A payload that arrives before the app is
 * initialized, or while no activity context exists, is queued until flushPendingPushes runs. After
 * disablePush, pushes are dropped until one arrives while a user is logged in.
 */
package com.garlevo.app.business.push

import com.garlevo.app.AppContext
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.push.handler.*
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.log.LoggerTool
import org.json.JSONObject

/**
 * 推送消息分发：按type选择处理器，后台时暂存，回到前台后处理
 */
object PushManager {

    private val handlers: Map<String, PushHandler> by lazy {
        mapOf(PreOrderNewHandler().run { type to this }, RealtimeOrderHandler().run { type to this },
            WakeUpReminderHandler().run { type to this }, NextOrderHandler().run { type to this },
            ModifyConfirmHandler().run { type to this }, FallbackHandler().run { type to this })
    }
    private val pending = mutableListOf<Map<String?, String?>>()
    private var disabled = false

    /**
     * 退出登录后丢弃推送，直到再次登录
     */
    @JvmStatic
    fun disablePush() {
        disabled = true
        synchronized(pending) { pending.clear() }
    }

    @JvmStatic
    fun onPushLaunch(body: String?) {
        if (disabled && !CoreUserManager.getInstance().isLoggedIn) return LoggerTool.d("CorePush", "推送已禁用")
        disabled = false
        // Each top-level value becomes its string form through optString. A null body parses as
        // empty text, which throws, and is only logged.
        val data = try {
            JSONObject(body ?: "").let { json -> json.keys().asSequence().associate<String, String?, String?> { it to json.optString(it) } }
        } catch (e: Exception) {
            return LoggerTool.e("CorePush", "推送内容解析失败", e)
        }
        if (!AppContext.instance.initialized || ActivityStackManager.getInstance().getCurrentContext() == null) {
            synchronized(pending) { pending.add(data) }
        } else dispatch(data)
    }

    /**
     * 回到前台时处理暂存的推送
     */
    @JvmStatic
    fun flushPendingPushes() {
        // Copies and clears the queue under the lock, then dispatches outside it, so handlers run
        // without holding the lock.
        val list = synchronized(pending) { pending.toList().also { pending.clear() } }
        list.forEach { dispatch(it) }
    }

    private fun dispatch(data: Map<String?, String?>) {
        val handler = handlers[data["type"]] ?: handlers.getValue("other")
        // A disabled handler drops the payload; it is not queued again.
        if (handler.isEnabled()) handler.handle(data)
    }
}
