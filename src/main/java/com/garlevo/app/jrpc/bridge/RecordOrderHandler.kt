/*
 * Exposes three web-bridge calls: two start or stop recording in the ServiceCar service, and one
 * shows a confirm dialog for changing or cancelling an appointment order. Each call needs the
 * current context from ActivityStackManager; without one it returns false and sends no reply.
 * Recording is controlled only through intents carrying an "action" extra, so start and stop are
 * separate service starts and no service reference is held. Dialog answers arrive asynchronously
 * through the reject and allow lambdas, after handle has already returned.
 */
package com.garlevo.app.jrpc.bridge

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.gson.Gson
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.business.navi.map.ModifyCancelDialogs
import com.garlevo.app.business.order.entity.ModifyOrCancel
import com.garlevo.app.jrpc.response.ResponseBuilder
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.common.permission.PermissionHelper
import com.garlevo.app.service.ServiceCar

/**
 * Handler for recording order and car service JSBridge operations.
 *
 * Handled JSBridge method names:
 * - "startRecord": Start recording for a specific order
 * - "stopRecord": Stop the current recording
 * - "showAppointmentOrderChangeAlert": Show order modification/cancel confirmation dialog
 */
class RecordOrderHandler : JRPCHandler {

    companion object {
        /**
         * Check if the given method is a recording method.
         */
        fun isRecordMethod(method: String): Boolean {
            // Must list the same three names that handle dispatches.
            return method == "startRecord" ||
                    method == "stopRecord" ||
                    method == "showAppointmentOrderChangeAlert"
        }
    }

    override fun initialize() {
        // Nothing to initialize for this handler
    }

    override fun handle(method: String, param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        return when (method) {
            "startRecord" -> startRecord(param, callback)
            "stopRecord" -> stopRecord()
            "showAppointmentOrderChangeAlert" -> showOrderChangeAlert(param, callback)
            else -> false
        }
    }

    private fun startRecord(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        val activity = ActivityStackManager.getInstance().getCurrentContext()
        if (activity == null) {
            return false
        }

        // Without the audio recording permission -> return 1
        if (!PermissionHelper.hasPermissions(activity, Manifest.permission.RECORD_AUDIO)) {
            // The permission is only checked here, never requested. Without it the caller is still
            // told value "1", yet the method returns false.
            val result = ResponseBuilder.successWithMap(mapOf(
                "value" to "1"
            ))
            callback?.onResult(result, null)
            return false
        }

        // Extract order ID from params
        val orderId = param?.get("orderId")?.toString()

        // Start the recording service
        startRecordService(activity, "startRecord", orderId)

        // Value "2" means the start intent was sent; it does not confirm that the service began
        // recording.
        val result = ResponseBuilder.successWithMap(mapOf(
            "value" to "2"
        ))
        callback?.onResult(result, null)

        return true
    }

    /**
     * The orderId extra is left out when null, so the stop request carries only the action.
     */
    private fun startRecordService(context: Context, action: String, orderId: String?) {
        val intent = Intent(context, ServiceCar::class.java)
        intent.putExtra("action", action)
        if (orderId != null) {
            intent.putExtra("orderId", orderId)
        }
        // From API 26 the service must be started as a foreground service, and it must then call
        // startForeground promptly or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Sends no callback reply in any case.
     */
    private fun stopRecord(): Boolean {
        val activity = ActivityStackManager.getInstance().getCurrentContext()
        if (activity == null) {
            return false
        }

        startRecordService(activity, "stopRecord", null)
        return true
    }

    private fun showOrderChangeAlert(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        // orderId, orderCarpoolId and changeType are required; if any one is missing the call
        // returns false without replying.
        val orderId = param?.get("orderId")?.toString() ?: return false
        val orderCarpoolId = param?.get("orderCarpoolId")?.toString() ?: return false
        val changeType = param?.get("changeType") ?: return false
        val infoObj = param?.get("orderModifyConfirmationInfo")
        val info = if (infoObj != null) {
            // The info value is turned into text with toString and parsed by Gson into
            // ModifyOrCancel; a null parse result returns false.
            Gson().fromJson(infoObj.toString(), ModifyOrCancel::class.java)
        } else null
        if (info == null) {
            return false
        }

        val context = ActivityStackManager.getInstance().getCurrentContext()
        if (context == null) {
            return false
        }

        // changeType is compared as Any, so only the string "2" selects cancel; a numeric 2 does
        // not equal "2" and is treated as modify. Reject replies value "1" and allow replies value
        // "2".
        ModifyCancelDialogs.showDialog(
            context,
            isRealtime = false,
            isModify = changeType != "2",
            orderId = orderId,
            orderCarpoolId = orderCarpoolId,
            modifyOrCancel = info,
            reject = {
                val result = ResponseBuilder.successWithMap(mapOf("value" to "1"))
                callback?.onResult(result, null)
                true
            },
            allow = {
                val result = ResponseBuilder.successWithMap(mapOf("value" to "2"))
                callback?.onResult(result, null)
                true
            }
        )

        // Returns as soon as the dialog is shown; the reply comes only when the user picks an
        // option.
        return true
    }

    override fun release() {
        // Nothing to release for this handler
    }
}
