/*
 * Bridges the "startFaceVerify" web call to a native verification screen and reports the outcome
 * through the caller's ResponseCallback. handle routes the name to startFaceVerify. That method
 * either answers at once when the "faceAuth" parameter is not "1", or launches
 * FaceVerificationActivity with the type and failure-continues extras and answers later from the
 * activity result listener. Every reply in this file is built with successWithMap, so a failed
 * verification shows up only as "value" being "0".
 */
package com.garlevo.app.jrpc.bridge

import android.content.Context
import android.content.Intent
import com.garlevo.app.business.face.FaceVerificationActivity
import com.garlevo.app.extensions.MapUtils
import com.garlevo.app.jrpc.response.ResponseBuilder
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.mvp.ActivityResultListener
import com.garlevo.app.util.ActivityLauncher

/**
 * Handler for JSBridge face verification operations.
 *
 * Handled JSBridge method names:
 * - "startFaceVerify": Start face verification
 */
class FaceVerifyHandler(private val context: Context) : JRPCHandler {

    companion object {
        /**
         * Check if the given method is a face verification method.
         */
        fun isFaceVerifyMethod(method: String): Boolean {
            // Exact, case-sensitive match; keep it in step with the branch in handle.
            return method == "startFaceVerify"
        }
    }

    override fun initialize() {
        // Nothing to initialize for this handler
    }

    /**
     * Returns false only for names other than startFaceVerify; true means the call was accepted,
     * even when the reply comes later from the activity.
     */
    override fun handle(method: String, param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        return when (method) {
            "startFaceVerify" -> startFaceVerify(param, callback)
            else -> false
        }
    }

    private fun startFaceVerify(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        val faceAuth = MapUtils.getMapString(param, "faceAuth")

        // A null or any other string counts as "verification not required" and replies at once
        // with the same payload as a completed verification: value "1", isSkip "0".
        if (faceAuth != "1") {
            // Face verification not needed
            val result = ResponseBuilder.successWithMap(mapOf(
                "value" to "1",
                "isSkip" to "0"
            ))
            callback?.onResult(result, null)
            return true
        }

        var faceType = MapUtils.getMapString(param, "type")
        val failureContinues = MapUtils.getMapString(param, "failureContinues")

        // If no type is specified, use default type "1"
        if (faceType.isNullOrEmpty()) {
            // A missing or empty type falls back to "1".
            faceType = "1"
        }

        // Start the face verification activity
        val intent = Intent(context, FaceVerificationActivity::class.java)
        intent.putExtra("INTENT_KEY_FACE_TYPE", faceType)
        // Passed through unchanged and may be null.
        intent.putExtra("INTENT_KEY_FAILURE_CONTINUES", failureContinues)

        // Request code 1000 is handed back as requestCode, but the listener does not check it.
        ActivityLauncher.startActivity(context, object : ActivityResultListener {
            override fun onActivityResult(success: Boolean, data: Intent?, requestCode: Int) {
                if (success) {
                    val completeType = data?.getStringExtra("INTENT_KEY_COMPLETE_TYPE")
                    // A successful result whose complete type is neither of the two known strings,
                    // or is absent, matches no branch and sends no reply.
                    if (completeType == "COMPLETE_TYPE_SKIP") {
                        val result = ResponseBuilder.successWithMap(mapOf(
                            "value" to "1",
                            "isSkip" to "1"
                        ))
                        callback?.onResult(result, null)
                    } else if (completeType == "COMPLETE_TYPE_SUCCESS") {
                        val result = ResponseBuilder.successWithMap(mapOf(
                            "value" to "1",
                            "isSkip" to "0"
                        ))
                        callback?.onResult(result, null)
                    }
                } else {
                    // Any unsuccessful activity result reports value "0" without an isSkip key,
                    // still wrapped as a success response.
                    val result = ResponseBuilder.successWithMap(mapOf(
                        "value" to "0"
                    ))
                    callback?.onResult(result, null)
                }
            }
        }, intent, 1000)

        return true
    }

    override fun release() {
        // Nothing to release for this handler
    }
}
