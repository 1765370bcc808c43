/*
 * Handles a chained-order push: the check asks the order API whether a next order exists, ignoring
 * the payload, and only a true answer continues. On success it always posts the app-next-order
 * event, then shows a confirm dialog whose right button routes to linkUrl, unless the page
 * captured at push time is the map or navigation screen.
 */
package com.garlevo.app.business.push.handler

import android.annotation.SuppressLint
import android.view.View
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.navi.MapActivity
import com.garlevo.app.business.navi.NaviActivity
import com.garlevo.app.business.order.entity.HasNextOrder
import com.garlevo.app.core.base.PageContext
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.router.Router
import io.reactivex.Single

/**
 * 连环单：
 */
class NextOrderHandler : PushHandler {

    val type: String = "30"

    override fun isEnabled(): Boolean {
        return true
    }

    @SuppressLint("CheckResult")
    override fun handle(data: Map<String?, String?>?) {
        if (data == null) return
        // The page is captured now, before the async check, so both the map-page test and the
        // dialog use the page that was on top when the push arrived.
        val currentContext = ActivityStackManager.getInstance().getCurrentActivity() ?: return

        LoggerTool.d("CorePush", "连环单通知 开始校验订单状态")
        // filter turns the Single into a Maybe: false completes empty and the subscribe block
        // never runs.
        checkStatus(data).subscribeOnIo()
            .filter { if (!it) LoggerTool.d("CorePush", "订单失效，不处理此条消息"); it }
            .doOnError { LoggerTool.d("CorePush", it.message ?: "检查业务状态有效性校验失败") }
            .observeOnMain()
            .subscribe {
                LoggerTool.d("CorePush", "连环单通知 订单状态校验通过，显示弹窗")
                refreshNextData(currentContext, data)
            }

    }

    override fun checkStatus(data: Map<String?, String?>?): Single<Boolean> {
        return OrderApi.checkNextOrder().map {
            //连环单标志
            hasNextOrder(it)
        }
    }

    /**
     * 是否连环单
     */
    private fun hasNextOrder(hasNextOrder: HasNextOrder): Boolean {
        // Only the exact string "1" counts; "0", null or anything else means no next order.
        return hasNextOrder.existNext == "1"
    }

    /**
     * 发出连环单事件，不在地图页时弹出提示框
     */
    private fun refreshNextData(currentContext: PageContext, data: Map<String?, String?>) {
        // Posted before the page test, so listeners refresh even when no dialog is shown.
        EventManager.getInstance().post("app-next-order")

        //如果当前在地图页，不弹出弹窗
        if (currentContext.className == MapActivity::class.java.name
            || currentContext.className == NaviActivity::class.java.name
        ) {
            LoggerTool.d("CorePush", "当前正在地图页，不弹出Dialog")
        } else {
            DialogUtil.showConfirmCancelDialog(
                currentContext.selfContext,
                data["title"],
                data["text"],
                "取消",
                rightBtnText = "查看下一单",
                rightBtnClickListener = { openLink(data, currentContext, it) }
            )
        }
    }

    private fun openLink(data: Map<String?, String?>?, currPage: PageContext, it: View) {
        Router.handleUrl(data?.get("linkUrl"), currPage.selfContext)
    }
}
