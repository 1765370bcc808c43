/*
 * Asks the user to accept or refuse a change to an order, or its cancellation, and sends the
 * answer to the server. showDialog picks the modify or the cancel path, and each path builds a
 * two-button dialog the user cannot dismiss. Each button calls the matching submit method with
 * isConfirm false or true. The submit method starts an OrderApi request under a loading observer.
 * On success it runs allow or reject and, unless that returns true, sends an EventManager event;
 * its interceptor shows a message dialog that can lead back to the same confirmation. No state is
 * kept between calls, since everything travels through the parameters.
 */
package com.garlevo.app.business.navi.map

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.order.entity.ModifyOrCancel
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.utility.rx.CallbackEntityObserver
import com.garlevo.app.utility.rx.EntityCallbacks
import com.tianmao.hlcd.R

object ModifyCancelDialogs {
    /**
     * Entry point: with an empty or null orderId, or a null modifyOrCancel, it returns without
     * showing anything and without invoking reject or allow. isModify alone picks the path;
     * isRealtime and both callbacks are only passed on.
     */
    fun showDialog(
        activity: Activity,
        isRealtime: Boolean,
        isModify: Boolean,
        orderId: String?,
        orderCarpoolId: String?,
        modifyOrCancel: ModifyOrCancel?,
        reject: (() -> Boolean)? = null,
        allow: (() -> Boolean)? = null
    ) {
        if (orderId.isNullOrEmpty() || modifyOrCancel == null) {
            return
        }
        if (isModify) {
            showModifyConfirm(
                activity,
                isRealtime,
                orderId,
                orderCarpoolId,
                modifyOrCancel,
                reject,
                allow
            )
        } else {
            showCancelConfirm(activity, isRealtime, orderId, orderCarpoolId, modifyOrCancel,reject,allow)
        }
    }

    private  fun showModifyConfirm(
        activity: Activity,
        isRealtime: Boolean,
        orderId: String?,
        orderCarpoolId: String?,
        modifyOrCancel: ModifyOrCancel?,
        reject: (() -> Boolean)?,
        allow: (() -> Boolean)?
    ) {
        // These checks run again here because the modify interceptor in submitModify calls
        // showModifyConfirm directly, and its parameters are nullable.
        modifyOrCancel ?: return
        if (orderId.isNullOrEmpty()) {
            return
        }

        //拼修改内容
        val modifyContents = arrayListOf<CharSequence>()
        // Each non-empty field among modifyServiceTime, startPosition and endPosition adds one
        // line. Square brackets mark the parts that are coloured later.
        val modifyServiceTime = modifyOrCancel.modifyServiceTime
        if (!modifyServiceTime.isNullOrEmpty()) {
            modifyContents.add("[用车时间]修改为[${modifyServiceTime}]")
        }
        val startPosition = modifyOrCancel.startPosition
        if (!startPosition.isNullOrEmpty()) {
            modifyContents.add("[出发地]修改为[${startPosition}]")
        }
        val endPosition = modifyOrCancel.endPosition
        if (!endPosition.isNullOrEmpty()) {
            modifyContents.add("[目的地]修改为[${endPosition}]")
        }
        // confirmDesc stays null when none of the three fields is set, and the detail section is
        // then left out entirely.
        val confirmDesc = if (modifyContents.isEmpty()) {
            null
        } else {
            modifyContents.joinToString("\n")
        }
        // The same list is reused to build the final message: first the header, then the detail
        // block if there is one.
        modifyContents.clear()
        if (isRealtime) {
            modifyContents.add("您当前服务订单有修改，请确认是否同意。")
        } else {
            modifyContents.add(
                "您[${modifyOrCancel.serviceTime}][${modifyOrCancel.serviceTypeDes}]订单有修改，请确认是否同意。"
            )
        }
        if (!confirmDesc.isNullOrEmpty()) {
            modifyContents.add(confirmDesc)
        }
        // The separator appears only between two entries, so with no changes the message is the
        // header alone. For example, a header H and one change line C give "H\n\n修改内容：\nC".
        val finalMessage = modifyContents.joinToString("\n\n修改内容：\n")
        val spanned: CharSequence =
            SpannableString(finalMessage).apply {
                val color = activity.resources.getColor(R.color.theme)

                // Colours every bracketed segment, brackets included. With "a[b]c", startIndex 1
                // and endIndex 3 give a span from 1 to 4. The next search starts at the closing
                // bracket, which cannot match "[", so each pair is handled once.
                var startIndex = finalMessage.indexOf("[", 0)
                while (startIndex != -1) {
                    val endIndex = finalMessage.indexOf("]", startIndex)

                    setSpan(
                        ForegroundColorSpan(color),
                        startIndex,
                        endIndex + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    startIndex = finalMessage.indexOf("[", endIndex)
                }
            }

        // isCancelable false means the user must pick a button. The left button submits a refusal
        // and the right one an acceptance, and both pass on the same callbacks.
        val dialog = DialogUtil.createConfirmCancelDialog(
            activity,
            "订单修改确认",
            spanned,
            "拒绝",
            {
                submitModify(
                    activity,
                    isRealtime,
                    orderId,
                    orderCarpoolId,
                    modifyOrCancel,
                    false,
                    reject,
                    allow
                )
            },
            "确定",
            {
                submitModify(
                    activity,
                    isRealtime,
                    orderId,
                    orderCarpoolId,
                    modifyOrCancel,
                    true,
                    reject,
                    allow
                )
            },
            isCancelable = false
        )

        // The tag combines both ids with a "-modify" suffix, so the modify and cancel dialogs of
        // one order get different tags.
        DialogUtil.showDialog(dialog, "dialog-${orderId}-${orderCarpoolId}-modify")
    }

    private fun showCancelConfirm(
        activity: Activity,
        isRealtime: Boolean,
        orderId: String?,
        orderCarpoolId: String?,
        modifyOrCancel: ModifyOrCancel?,
        reject: (() -> Boolean)?,
        allow: (() -> Boolean)?
    ) {
        if (orderId.isNullOrEmpty()) {
            return
        }
        // Without a serviceTime no cancel dialog is shown, because the message is built from it.
        if (modifyOrCancel?.serviceTime.isNullOrEmpty()) {
            return
        }

        val dialog = DialogUtil.createConfirmCancelDialog(
            activity,
            "取消确认",
            "您${modifyOrCancel?.serviceTime}市内用车订单乘客取消，请确认是否同意。",
            "拒绝",
            {
                submitCancel(
                    activity,
                    isRealtime,
                    orderId,
                    orderCarpoolId,
                    modifyOrCancel,
                    false,
                    reject,
                    allow
                )
            },
            "同意",
            {
                submitCancel(
                    activity,
                    isRealtime,
                    orderId,
                    orderCarpoolId,
                    modifyOrCancel,
                    true,
                    reject,
                    allow
                )
            },
            isCancelable = false
        )

        DialogUtil.showDialog(dialog, "dialog-${orderId}-${orderCarpoolId}-cancel")
    }

    private fun submitModify(
        activity: Activity,
        isRealtime: Boolean,
        orderId: String?,
        orderCarpoolId: String?,
        modifyOrCancel: ModifyOrCancel?,
        isConfirm: Boolean,
        reject: (() -> Boolean)?,
        allow: (() -> Boolean)?

    ) {
        // The request is created first but only started by subscribe at the end, once the
        // callbacks are in place.
        val request = OrderApi.modifyOrderConfirm(orderId, isConfirm)
        val callbacks = EntityCallbacks<Empty>().apply {
            successHandler = {
                // The event is sent unless the callback of the chosen outcome returns true.
                if ((if (isConfirm) allow else reject)?.invoke() != true) {
                    // The event carries both ids; orderCarpoolId is passed as received and may be
                    // null.
                    val eventManager = EventManager.getInstance()
                    eventManager.send(
                        if (isConfirm) "weex-modify-order-allow" else "weex-modify-order-reject",
                        EventParams.getInstance().apply {
                            put("orderCarpoolId", orderCarpoolId)
                            put("orderId", orderId)
                        }
                    )
                }
            }
            // When the interceptor is invoked, it shows the message in a one-button dialog and
            // returns true. Pressing the button normally reopens the modify confirmation with the
            // same arguments, so the user can answer again.
            interceptor = { entity, message ->
                val dialog = DialogUtil.createConfirmCancelDialog(
                    activity,
                    "订单修改确认",
                    message,
                    rightBtnText = "我知道了",
                    rightBtnClickListener = {
                        // code 100400 closes the dialog without reopening the confirmation
                        if (entity?.code != 100400) {
                            showModifyConfirm(
                                activity,
                                isRealtime,
                                orderId,
                                orderCarpoolId,
                                modifyOrCancel,
                                reject,
                                allow
                            )
                        }
                    },
                    isCancelable = false
                )
                DialogUtil.showDialog(dialog)

                true
            }
        }

        // The loading text names the chosen answer, accept or refuse.
        val loadingText = if (isConfirm) "正在同意更改..." else "正在拒绝更改..."
        val observer = CallbackEntityObserver(callbacks, activity, loadingText, true)
        request.subscribe(observer)
    }

    private fun submitCancel(
        activity: Activity,
        isRealtime: Boolean,
        orderId: String?,
        orderCarpoolId: String?,
        modifyOrCancel: ModifyOrCancel?,
        isConfirm: Boolean,
        reject: (() -> Boolean)?,
        allow: (() -> Boolean)?
    ) {
        // Follows submitModify but calls the cancel endpoint. It differs in the event names, the
        // loading text, the last observer argument, and an interceptor that ignores the entity.
        val request = OrderApi.cancelOrderConfirm(orderId, isConfirm)

        val callbacks = EntityCallbacks<Empty>().apply {
            successHandler = {
                // Same gating as the modify path.
                if ((if (isConfirm) allow else reject)?.invoke() != true) {
                    val eventManager = EventManager.getInstance()
                    eventManager.send(
                        if (isConfirm) "weex-cancel-order-allow" else "weex-cancel-order-reject",
                        EventParams.getInstance().apply {
                            put("orderCarpoolId", orderCarpoolId)
                            put("orderId", orderId)
                        }
                    )
                }
            }
            // Unlike the modify path, the entity is ignored here, so the cancel confirmation
            // always reappears once the message is acknowledged.
            interceptor = { _, message ->
                val dialog = DialogUtil.createConfirmCancelDialog(
                    activity,
                    "订单修改确认",
                    message,
                    rightBtnText = "我知道了",
                    rightBtnClickListener = {
                        showCancelConfirm(activity, isRealtime, orderId, orderCarpoolId, modifyOrCancel, reject, allow)
                    },
                    isCancelable = false
                )
                DialogUtil.showDialog(dialog)

                true
            }
        }

        val loadingText = if (isConfirm) "正在同意取消..." else "正在拒绝取消..."
        val observer = CallbackEntityObserver(callbacks, activity, loadingText, false)
        request.subscribe(observer)
    }


}
