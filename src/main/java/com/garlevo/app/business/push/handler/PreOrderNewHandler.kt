/*
 * Handles a new reservation-order push: checkStatus fetches the order named by data_id in the
 * payload's url and passes only statuses "0", "1" or "3"; on a pass, handle routes linkUrl from
 * the page on top at that moment.
 */
package com.garlevo.app.business.push.handler

import android.annotation.SuppressLint
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.order.entity.OrderDetails
import com.garlevo.app.extensions.equalsAny
import com.garlevo.app.extensions.getQueryParameter2
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.router.Router
import io.reactivex.Single

/**
 * 预约单-新订单
 */
class PreOrderNewHandler : PushHandler {

    val type: String = "1"

    override fun isEnabled(): Boolean {
        return true
    }

    @SuppressLint("CheckResult")
    override fun handle(data: Map<String?, String?>?) {
        LoggerTool.d("CorePush", "预约单新订单通知 开始校验订单状态")
        // A false status completes empty after logging, so no link opens.
        checkStatus(data).subscribeOnIo()
            .filter { if (!it) LoggerTool.d("CorePush", "订单失效，不处理此条消息"); it }
            .doOnError { LoggerTool.d("CorePush", it.message ?: "检查业务状态有效性校验失败") }
            .observeOnMain()
            .subscribe {
                LoggerTool.d("CorePush", "预约单新订单通知 订单状态校验通过，显示弹窗")
                Router.handleUrl(data?.get("linkUrl"), ActivityStackManager.getInstance().getCurrentContext())
            }
    }

    override fun checkStatus(data: Map<String?, String?>?): Single<Boolean> {
        // The id is passed on as read, with no empty check before the request.
        val orderId = data?.get("url").getQueryParameter2("data_id")
        return OrderApi.getOrderDetails(orderId).map {
            isStatusValid(it)
        }
    }

    private fun isStatusValid(orderDetails: OrderDetails): Boolean {
        // For example, status "2" returns false, so the push is dropped.
        return orderDetails.orderStatus.equalsAny("0", "1", "3")
    }
}
