/*
 * Serves ten web-bridge calls covering page naming, installed-app checks, back navigation,
 * cross-page notifications, and runtime permission status and requests. handle dispatches by name.
 * Every listed method returns true even when it stops early, and only unknown names return false,
 * so problems reach the caller through the callback or not at all. Permission calls turn a bridge
 * type name such as "Location" into Android permissions through permissionGroups. They report "1"
 * for granted, "2" for denied and "4" for an unsupported type. Notification listeners are
 * registered under instanceId, and release removes all of them together.
 */
package com.garlevo.app.jrpc.bridge

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.garlevo.app.AppContext
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.core.base.PageContext
import com.garlevo.app.extensions.MapUtils
import com.garlevo.app.jrpc.response.ResponseBuilder
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.common.permission.PermissionHelper
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener
import com.garlevo.app.util.ActivityLauncher
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.weex.util.NotificationHelper

/**
 * Handler for JSBridge system permission and device operations.
 *
 * Handled JSBridge method names:
 * - "setPageName": Set page name for event tracking
 * - "getSystemPrivacyAuthorizationStatus": Get system privacy authorization status
 * - "applySystemPrivacyAuthorization": Apply for system privacy authorization
 * - "jumpToSystemPrivacyAuthorizationSetting": Jump to system privacy settings
 * - "showSystemPrivacyAuthorizationDenyPromptView": Show denied permission prompt
 * - "navigateBackTo": Navigate back to a specific page
 * - "isInstallApp": Check if an app is installed
 * - "addNotification": Add notification listener
 * - "removeNotification": Remove notification listener
 * - "sendNotification": Send notification
 */
class SystemPermissionHandler(private val context: Context?) : JRPCHandler {

    /**
     * Comes from the default identity hash, so it stays fixed for this instance's lifetime and
     * serves as the owner key for notification callbacks.
     */
    private val instanceId = hashCode().toString()

    companion object {
        // These ten names must match the branches in handle.
        private val methodNames = listOf(
            "setPageName",
            "addNotification",
            "sendNotification",
            "removeNotification",
            "navigateBackTo",
            "getSystemPrivacyAuthorizationStatus",
            "jumpToSystemPrivacyAuthorizationSetting",
            "applySystemPrivacyAuthorization",
            "isInstallApp",
            "showSystemPrivacyAuthorizationDenyPromptView"
        )

        /**
         * Get all JSBridge method names that this handler supports.
         */
        fun getMethodNames(): List<String> {
            return methodNames
        }

        // Lets Java callers use the same list as a static method.
        @JvmStatic
        fun getSupportedMethods(): List<String> = getMethodNames()
    }

    /**
     * The keys are the exact, case-sensitive type strings the bridge sends; any other string is
     * answered as unsupported, "4".
     */
    private val permissionGroups = mapOf(
        "Location" to arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ),
        "Contact" to arrayOf(
            Manifest.permission.READ_CONTACTS
        ),
        "Calendar" to arrayOf(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        ),
        "Camera" to arrayOf(
            Manifest.permission.CAMERA
        ),
        "Storage" to arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        "ReadPhoneState" to arrayOf(
            Manifest.permission.READ_PHONE_STATE
        ),
        "Microphone" to arrayOf(
            Manifest.permission.RECORD_AUDIO
        )
    )

    override fun initialize() {
        // Nothing to initialize for this handler
    }

    override fun handle(method: String, param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        return when (method) {
            "setPageName" -> setPageName2(param, callback)
            "isInstallApp" -> isAppInstalled(param, callback)
            "showSystemPrivacyAuthorizationDenyPromptView" -> showPermissionDenyPrompt(param, callback)
            "getSystemPrivacyAuthorizationStatus" -> getPermissionStatus(param, callback)
            "navigateBackTo" -> navigateBackTo(param, callback)
            "addNotification" -> addNotification(param, callback)
            "sendNotification" -> sendNotification(param, callback)
            "removeNotification" -> removeNotification(param, callback)
            "jumpToSystemPrivacyAuthorizationSetting" -> jumpToPermissionSettings()
            "applySystemPrivacyAuthorization" -> applyPermissions(param, callback)
            else -> false
        }
    }

    // ========== Permission Checking Methods ==========

    private fun getPermissionStatus(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        LoggerTool.d("=======exectue method : getSystemPrivacyAuthorizationStatus", )

        val responseMap = mutableMapOf<String, Any>()

        val ctx = context
        // Without a PageContext the method returns true and never calls back.
        if (ctx !is PageContext) {
            return true
        }

        val permissionStr = MapUtils.getMapString(param, "type")

        // Determine which permission types to check
        val permissionTypes = if (!permissionStr.isNullOrEmpty() && !permissionStr.equals("ALL", ignoreCase = true)) {
            // For example, "Camera,Location" becomes ["Camera", "Location"]. Parts are not
            // trimmed, so "Camera, Location" looks up " Location" and reports it as "4".
            permissionStr.split(",").toTypedArray()
        } else {
            // A missing or empty type, or "ALL" in any letter case, checks every group.
            permissionGroups.keys.toTypedArray()
        }

        if (permissionTypes.isEmpty()) {
            callback?.onResult(ResponseBuilder.successWithMap(responseMap), null)
            return true
        }

        // Check each requested permission type
        for (permissionType in permissionTypes) {
            val androidPermissions = permissionGroups[permissionType]

            // An unknown type gives "4"; otherwise hasPermissions decides between "1" and "2".
            val status = when {
                androidPermissions == null || androidPermissions.isEmpty() -> "4" // Unsupported type
                PermissionHelper.hasPermissions(ctx, *androidPermissions) -> "1" // Granted
                else -> "2" // Denied
            }

            responseMap[permissionType] = status
        }

        // The result is nested under "status", for example {"status": {"Camera": "1", "Location":
        // "2"}}.
        callback?.onResult(ResponseBuilder.successWithMap(mapOf("status" to responseMap)), null)
        return true
    }

    private fun applyPermissions(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        LoggerTool.d("=======exectue method : applySystemPrivacyAuthorization", )

        val permissionType = MapUtils.getMapString(param, "type")
        val authorizationName = MapUtils.getMapString(param, "permissionPrompt")

        // A null or unknown type finds no group and falls through to "4".
        val androidPermissions = permissionGroups[permissionType]
        val responseMap = mutableMapOf<String, Any>()

        if (androidPermissions != null) {
            // Requires context to be an Activity or null; any other Context type fails the cast
            // and throws.
            val requestBuilder = PermissionHelper.RequestBuilder(context as Activity?)
            // The dialog is always forced here, and permissionPrompt is passed as the request key.
            requestBuilder.setForceDialog(true)
            requestBuilder.setListener(object : GrantListener {
                override fun onGranted(permissions: List<String>) {
                    responseMap["value"] = "1"
                    callback?.onResult(ResponseBuilder.successWithMap(responseMap), null)
                    // The bridge reply is sent before the event is posted, and the event carries
                    // the permission list received by the listener.
                    EventManager.getInstance().post("GRANTED_PERMISSION", EventParams.of("EVENT_KEY", permissions))
                }

                override fun onDenied(permissions: List<String>) {
                    responseMap["value"] = "2"
                    callback?.onResult(ResponseBuilder.successWithMap(responseMap), null)
                    EventManager.getInstance().post("DENIED_PERMISSION", EventParams.of("EVENT_KEY", permissions))
                }
            })
            requestBuilder.setPermissions(*androidPermissions)
            requestBuilder.setKey(authorizationName)
            requestBuilder.execute()
        } else {
            // An unsupported type is answered at once without starting any request.
            responseMap["value"] = "4"
            callback?.onResult(ResponseBuilder.successWithMap(responseMap), null)
        }

        return true
    }

    private fun jumpToPermissionSettings(): Boolean {
        LoggerTool.d("=======exectue method : jumpToSystemPrivacyAuthorizationSetting", )

        try {
            // Opens the system details page for this app; with a null listener, whatever the
            // activity returns under request code 9000 is not acted on.
            val packageName = AppContext.getContext().packageName
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            ActivityLauncher.startActivity(context, null, intent, 9000)
        } catch (e: Exception) {
            // Ignore failures opening the settings page
        }

        return true
    }

    // ========== General System Methods ==========

    private fun setPageName2(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        val pageName = MapUtils.getMapString(param, "pageName")
        // If pageName is empty the call stops here, and any reply is left to anyParamEmpty.
        if (ResponseBuilder.anyParamEmpty(callback, pageName)) {
            return true
        }
        val ctx = context
        // A context that is not a PageContext is skipped silently; no success reply is sent in
        // either case.
        if (ctx is PageContext) {
            ctx.setPageName(pageName)
        }
        return true
    }

    private fun isAppInstalled(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        LoggerTool.d("=======exectue method : isInstallApp", )
        // Only a null or empty map gets error -1002; a non-empty map without appIdentifier still
        // goes on to the install check.
        if (param == null || param.isEmpty()) {
            callback?.onResult(null, ResponseBuilder.error(-1002))
            return true
        }
        callback?.let {
            val isInstalled = DeviceUtils.isPackageInstalled(context, MapUtils.getMapString(param, "appIdentifier"))
            // Replies "1" when the package is installed and "0" when it is not.
            it.onResult(ResponseBuilder.successWithMap(mapOf("value" to if (isInstalled) "1" else "0")), null)
        }
        return true
    }

    private fun navigateBackTo(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        val pageName = MapUtils.getMapString(param, "pageName")
        val forbiddenanimated = MapUtils.getMapString(param, "forbiddenanimated")
        // A "1" in forbiddenanimated sets animated to true, and that value is passed unchanged to
        // finishUntilPage.
        val animated = forbiddenanimated == "1"

        if (!ResponseBuilder.anyParamEmpty(callback, pageName)) {
            val isContainsPage = ActivityStackManager.getInstance().containsPage(pageName!!)

            // The NO and YES entries tell the caller which code means what, alongside the actual
            // "value".
            val resultData = mutableMapOf<String, Any>("NO" to "0", "YES" to "1")

            if (isContainsPage) {
                resultData["value"] = "1"
                // The reply is sent before finishUntilPage runs, while the calling page is still
                // on the stack.
                callback?.onResult(ResponseBuilder.successWithMap(resultData), null)
                ActivityStackManager.getInstance().finishUntilPage(pageName, animated)
            } else {
                resultData["value"] = "0"
                callback?.onResult(ResponseBuilder.successWithMap(resultData), null)
            }
        }

        return true
    }

    // ========== Notification Methods ==========

    /**
     * Add notification listener
     */
    private fun addNotification(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        LoggerTool.d(String.format("=======exectue method : %s", "addNotification"), )

        val name = MapUtils.getMapString(param, "name")

        if (ResponseBuilder.anyParamEmpty(callback, name)) {
            return true
        }

        // The callback is kept and invoked on later matching events, under both instanceId and
        // name; no immediate reply is sent.
        NotificationHelper.addCallback(instanceId, name!!, callback)
        return true
    }

    /**
     * Send notification
     */
    private fun sendNotification(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        LoggerTool.d(String.format("=======exectue method : %s", "sendNotification"), )

        val name = MapUtils.getMapString(param, "name")
        val value = MapUtils.getMapString(param, "value")

        if (ResponseBuilder.anyParamEmpty(callback, name)) {
            return true
        }

        // A missing value is sent as an empty string, and the sender gets no reply.
        NotificationHelper.sendEvent(name, value.orEmpty())
        return true
    }

    /**
     * Remove notification listener
     */
    private fun removeNotification(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        LoggerTool.d(String.format("=======exectue method : %s", "removeNotification"), )

        val name = MapUtils.getMapString(param, "name")

        if (ResponseBuilder.anyParamEmpty(callback, name)) {
            return true
        }

        // Removes only this instance's listener for the given name; listeners of other instances
        // stay registered.
        NotificationHelper.removeCallback(instanceId, name!!)
        return true
    }

    // ========== Permission Deny Prompt Methods ==========

    private fun showPermissionDenyPrompt(param: Map<String, Any>?, callback: ResponseCallback?): Boolean {
        val permissionType = MapUtils.getMapString(param, "type")
        val sceneId = MapUtils.getMapString(param, "sceneId")

        val androidPermissions = permissionGroups[permissionType]
        val responseMap = mutableMapOf<String, Any>()

        if (androidPermissions != null) {
            val requestBuilder = PermissionHelper.RequestBuilder(context as Activity?)
            // The dialog is forced only when no sceneId is given; otherwise sceneId is used as the
            // rationale.
            requestBuilder.setForceDialog(sceneId.isNullOrEmpty())
            requestBuilder.setListener(object : GrantListener {
                override fun onGranted(permissions: List<String>) {
                    responseMap["value"] = "1"
                    callback?.onResult(ResponseBuilder.successWithMap(responseMap), null)
                    EventManager.getInstance().post("GRANTED_PERMISSION", EventParams.of("EVENT_KEY", permissions))
                }

                override fun onDenied(permissions: List<String>) {
                    responseMap["value"] = "2"
                    callback?.onResult(ResponseBuilder.successWithMap(responseMap), null)
                    EventManager.getInstance().post("DENIED_PERMISSION", EventParams.of("EVENT_KEY", permissions))
                }
            })
            requestBuilder.setPermissions(*androidPermissions)
            if (!sceneId.isNullOrEmpty()) {
                requestBuilder.setRationale(sceneId)
            }
            requestBuilder.execute()
        } else {
            // An unsupported or missing type is answered at once with "4".
            responseMap["value"] = "4"
            callback?.onResult(ResponseBuilder.successWithMap(responseMap), null)
        }

        return true
    }

    /**
     * The counterpart of addNotification: it drops every listener registered under instanceId,
     * whatever its name.
     */
    override fun release() {
        // Release all callbacks registered by this instance
        NotificationHelper.removeCallbacks(instanceId)
    }
}
