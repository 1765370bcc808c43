/*
 * Handles a get-into-position reminder push: it checks for departNotice "1" on the order named by
 * data_id, and on a pass shows a two-button dialog with title and text from the payload, whose
 * right button routes to linkUrl.
 */
package com.garlevo.app.business.push.handler

import android.annotation.SuppressLint
import android.view.View
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.order.entity.OrderDetails
import com.garlevo.app.extensions.getQueryParameter2
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.router.Router
import io.reactivex.Single

/**
 * 就位提醒
 */
class WakeUpReminderHandler : PushHandler {

    val type: String = "9"

    override fun isEnabled(): Boolean {
        return true
    }

    @SuppressLint("CheckResult")
    override fun handle(data: Map<String?, String?>?) {
        // Exits on a null map so showDialog receives a non-null payload.
        data ?: return
        LoggerTool.d("CorePush", "就位提醒通知 开始校验订单状态")
        checkStatus(data).subscribeOnIo()
            .filter { if (!it) LoggerTool.d("CorePush", "订单失效，不处理此条消息"); it }
            .doOnError { LoggerTool.d("CorePush", it.message ?: "检查业务状态有效性校验失败") }
            .observeOnMain()
            .subscribe {
                LoggerTool.d("CorePush", "就位提醒通知 订单状态校验通过，显示弹窗")
                showDialog(data)
            }
    }

    override fun checkStatus(data: Map<String?, String?>?): Single<Boolean> {
        val orderId = data?.get("url").getQueryParameter2("data_id")
        return OrderApi.getOrderDetails(orderId).map {
            isDepartNotice(it)
        }
    }

    private fun isDepartNotice(orderDetails: OrderDetails): Boolean {
        // Same rule as RealtimeOrderHandler: only departNotice "1" passes, so "0" or null skips
        // the dialog.
        return orderDetails.departNotice == "1"
    }

    private fun showDialog(data: Map<String?, String?>) {
        // The context is read when the dialog opens, after the check, not when the push arrived;
        // missing title or text entries pass null.
        DialogUtil.showConfirmCancelDialog(
            ActivityStackManager.getInstance().getCurrentContext(),
            data["title"],
            data["text"],
            "晚点就位",
            rightBtnText = "前去就位",
            rightBtnClickListener = { openLink(data, it) }
        )
    }

    private fun openLink(data: Map<String?, String?>?, it: View) {
        // Looked up again at click time, so the route starts from the page current then.
        Router.handleUrl(data?.get("linkUrl"), ActivityStackManager.getInstance().getCurrentContext())
    }
}
