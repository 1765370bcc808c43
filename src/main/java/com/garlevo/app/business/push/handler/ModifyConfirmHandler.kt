/*
 * Handles a modify-pending-confirmation push: it reads data_id and order_carpool_id from the
 * payload's url, fetches the trip, and shows the modify/cancel dialog only when the trip's
 * unconfirmed flag is "0". handle repeats this test inline instead of calling checkStatus, so both
 * must change together.
 */
package com.garlevo.app.business.push.handler

import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.navi.map.ModifyCancelDialogs
import com.garlevo.app.business.order.entity.OrderTrip
import com.garlevo.app.extensions.getQueryParameter2
import com.garlevo.app.extensions.ioToMainThread
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.SingleSimple
import io.reactivex.Single

/**
 * 修改待确认通知
 */
class ModifyConfirmHandler : PushHandler {

    val type: String = "34"

    override fun isEnabled(): Boolean {
        return true
    }

    override fun handle(data: Map<String?, String?>?) {
        // Captured before the request starts, so the dialog targets this page even if the user
        // navigates away while the trip loads.
        val currActivity = ActivityStackManager.getInstance().getCurrentContext()
            ?: return LoggerTool.d("CorePush", "缺少顶层窗体，无法处理此消息")

        LoggerTool.d("CorePush", "修改待确认通知 开始校验订单状态")

        // Both ids are required, and an empty or missing value only logs and drops the push.
        val id = data?.get("url").getQueryParameter2("data_id")
        if (id.isNullOrEmpty()) {
            return LoggerTool.d("CorePush", "缺少url / data_id参数，无法校验订单状态")
        }
        val orderId = data?.get("url").getQueryParameter2("order_carpool_id")
        if (orderId.isNullOrEmpty()) {
            return LoggerTool.d("CorePush", "缺少url / order_carpool_id参数，无法校验订单状态")
        }

        OrderApi.getOrderTripDetail(orderId)
            .ioToMainThread()
            .subscribe(object : SingleSimple<OrderTrip>() {

                override fun onSuccess(orderTrip: OrderTrip) {
                    super.onSuccess(orderTrip)
                    // Any value other than "0", including null, skips the dialog.
                    if (orderTrip.unconfirmed != "0") {
                        LoggerTool.d("CorePush", "当前订单状态不是[修改待确认]，不弹出确认修改框")
                        return
                    } else {
                        // Scene of the first order entry; an empty or null list yields null, so
                        // the dialog's second argument is true only for "2".
                        val orderType = orderTrip.orderInfoDtoList?.firstOrNull()?.orderScene
                        ModifyCancelDialogs.showDialog(
                            currActivity,
                            orderType == "2",
                            true,
                            id,
                            orderId,
                            orderTrip.modifyOrCancel
                        )
                    }
                }
            })
    }

    override fun checkStatus(data: Map<String?, String?>?): Single<Boolean> {
        val orderId =
            data?.get("url").getQueryParameter2("order_carpool_id")
        // A missing id becomes an error Single instead of a network call.
        if (orderId.isNullOrEmpty()) {
            return Single.error<Boolean>(NullPointerException("缺少url / order_carpool_id参数，无法校验订单状态"))
        }
        return OrderApi.getOrderTripDetail(orderId).map { orderTrip ->
            orderTrip.unconfirmed == "0"
        }
    }
}
