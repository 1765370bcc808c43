/*
 * Handles a new real-time-order push: checkStatus loads the order named by data_id from the
 * payload's url and passes it only when departNotice is "1", after which handle routes linkUrl
 * from the page on top of the stack. The check runs on the IO scheduler and the routing on the
 * main thread.
 */
package com.garlevo.app.business.push.handler

import android.annotation.SuppressLint
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.order.entity.OrderDetails
import com.garlevo.app.extensions.getQueryParameter2
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.router.Router
import io.reactivex.Single

/**
 * 实时单-新订单
 */
class RealtimeOrderHandler : PushHandler {

    val type: String = "21"

    override fun isEnabled(): Boolean {
        return true
    }

    @SuppressLint("CheckResult")
    override fun handle(data: Map<String?, String?>?) {
        LoggerTool.d("CorePush", "实时单新订单通知 开始校验订单状态")
        checkStatus(data).subscribeOnIo()
            .filter { if (!it) LoggerTool.d("CorePush", "订单失效，不处理此条消息"); it }
            .doOnError { LoggerTool.d("CorePush", it.message ?: "检查业务状态有效性校验失败") }
            .observeOnMain()
            .subscribe {
                LoggerTool.d("CorePush", "实时单新订单通知 订单状态校验通过，显示弹窗")
                // The top page is looked up here, after the request, not when the push arrived.
                Router.handleUrl(data?.get("linkUrl"), ActivityStackManager.getInstance().getCurrentContext())
            }
    }

    override fun checkStatus(data: Map<String?, String?>?): Single<Boolean> {
        val orderId = data?.get("url").getQueryParameter2("data_id")
        return OrderApi.getOrderDetails(orderId).map {
            isDepartNotice(it)
        }
    }

    private fun isDepartNotice(orderDetails: OrderDetails): Boolean {
        // Only the exact string "1" passes; "0" or null drops the push.
        return orderDetails.departNotice == "1"
    }
}
