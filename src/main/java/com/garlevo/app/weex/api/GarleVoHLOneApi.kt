/*
 * Weex module that takes JSON messages from script through sendToNative and routes them to native
 * handlers. The first message builds an ordered handler list once: the hosting Activity if it is a
 * handler, then handlers supplied by a WeexModuleHost instance, then a fixed set of default
 * handlers. A message with a method is checked by isSupport and offered to each handler in turn
 * until one accepts it. A message without a method but with an id is a reply to a native-to-script
 * call and goes to WeexBridgeRegistry. Activity start and destroy call initialize and release on
 * every handler in the list.
 */
package com.garlevo.app.weex.api

import android.app.Activity
import android.content.Intent

import com.garlevo.app.jrpc.bridge.AppInstalledHandler
import com.garlevo.app.jrpc.bridge.BridgeMethodNames
import com.garlevo.app.jrpc.bridge.FaceVerifyHandler
import com.garlevo.app.jrpc.bridge.JRPCHandler as IController
import com.garlevo.app.jrpc.bridge.NativeMethodHandler
import com.garlevo.app.jrpc.bridge.RecordOrderHandler
import com.garlevo.app.jrpc.bridge.SystemPermissionHandler
import com.garlevo.app.jrpc.bridge.UserInfoHandler
import com.garlevo.app.jrpc.response.JSCallbackResponder
import com.garlevo.app.jrpc.response.ResponseBuilder
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.util.json.JsonUtils
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.weex.bridge.WeexBridgeRegistry
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class GarleVoHLOneApi : WXModule() {

    /**
     * Order sets priority, because handlerWeexCommand stops at the first handler whose handle
     * returns true.
     */
    private var mCommonHandlers: MutableList<IController> = ArrayList()

    /**
     * Set after the first init so that later messages do not append the handlers a second time.
     */
    private var isInitComplete: Boolean = false

    private fun handlerWeexCommand(
        method: String,
        params: Map<String, Any?>?,
        callback: ResponseCallback?
    ) {
        if (!isSupport(method)) {
            // Unsupported or empty method names get an error response and never reach a handler.
            callback?.onResult(null, ResponseBuilder.error(-32602))
            return
        }
        // If no handler returns true, the loop ends without calling the callback.
        for (handler in mCommonHandlers) {
            if (handler.handle(method, params, callback)) {
                break
            }
        }
    }

    private var activity: Activity? = null

    private fun invokeWeexCallback(
        id: String,
        result: Map<String, Any?>?,
        error: Map<String, Any?>?
    ) {
        // Without a Weex instance the reply is dropped without any call.
        val instance = mWXSDKInstance ?: return
        WeexBridgeRegistry.handleResponse(instance, id, result, error)
    }

    fun init() {
        // A context that is not an Activity leaves activity null, and NativeMethodHandler and
        // UserInfoHandler below are then built with that null.
        activity = if (mWXSDKInstance.context is Activity) {
            mWXSDKInstance.context as Activity
        } else {
            null
        }
        // Activity 自身处理的 Handler
        if (activity is IController) {
            mCommonHandlers.add(activity as IController)
        }
        // 注入的 Weex Module Host 处理的 Handler
        val module =
            if (mWXSDKInstance is WeexModuleHost) mWXSDKInstance as WeexModuleHost else null
        if (module != null) {
            val handlers = module.modules
            if (handlers != null) {
                mCommonHandlers.addAll(handlers)
            }
        }
        // 默认的 Handler
        mCommonHandlers.add(SystemPermissionHandler(mWXSDKInstance.context))
        mCommonHandlers.add(NativeMethodHandler(activity))
        mCommonHandlers.add(UserInfoHandler(activity))
        mCommonHandlers.add(FaceVerifyHandler(mWXSDKInstance.context))
        mCommonHandlers.add(RecordOrderHandler())
        mCommonHandlers.add(AppInstalledHandler())
    }

    fun initialize() {
        // Runs on whatever handlers init has added so far; before the first sendToNative the list
        // is still empty.
        for (handler in mCommonHandlers!!) {
            handler.initialize()
        }
    }

    /**
     * 当前 API 支持的方法名
     *
     * @param name 方法名
     * @return 是否支持
     */
    fun isSupport(name: String?): Boolean { // Do not modify
        // Null or empty names are rejected before any lookup.
        if (name == null || name.isEmpty()) {
            return false
        }
        // A name is supported if FaceVerifyHandler or RecordOrderHandler claims it, or if it
        // appears in BridgeMethodNames.methodNames or SystemPermissionHandler.methodNames.
        if (!FaceVerifyHandler.isFaceVerifyMethod(name) && !RecordOrderHandler.isRecordMethod(name)) {
            // 判断标准接口包括权限申请
            var isSupport = false
            // Returns at the first match in either list; if neither list matches, it falls through
            // to false.
            for (method in BridgeMethodNames.methodNames) {
                if (method == name) {
                    return true
                }
            }
            for (permission in SystemPermissionHandler.getMethodNames()) {
                if (permission == name) {
                    return true
                }
            }
            return isSupport
        }
        return true
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When the Activity has a parent, the result is not passed on to the base module.
        if (activity?.parent != null) {
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onActivityStart() {
        super.onActivityStart()
        initialize()
    }

    fun release() {
        for (handler in mCommonHandlers) {
            handler.release()
        }
    }

    /**
     * Runs on the UI thread, as the annotation requests; every script call and every reply to a
     * native call arrives here as one JSON string.
     */
    @JSMethod(uiThread = true)
    fun sendToNative(data: String, callback: JSCallback?) {
        // Handler setup is deferred to the first message and guarded so that it runs only once.
        if (!isInitComplete) {
            init()
            isInitComplete = true
        }

        // 1.解析json
        val jsonObject = JsonUtils.parseJsonObject(data)
        val method = JsonUtils.getString(jsonObject, WEEX_KEY_METHOD)
        val params = JsonUtils.getString(jsonObject, WEEX_KEY_PARAMS)
        val id = JsonUtils.getString(jsonObject, WEEX_KEY_ID)
        val result = JsonUtils.getString(jsonObject, WEEX_KEY_RESULT)
        val error = JsonUtils.getString(jsonObject, WEEX_KEY_ERROR)
        // 2.log打印
        if (method != null && !method.isEmpty()) {
            LoggerTool.i("=== weex request === \n[data]:$data")
        } else if (id == null || id.isEmpty()) {
            LoggerTool.e("=== weex === \n[error]:回调异常，缺少id")
            return
        }
        // 3.响应
        if (method != null && !method.isEmpty()) {
            // Example: {"method":"m","params":{...}} is dispatched with params as a map and a
            // responder wrapping the script callback, while {"id":"7","result":{...}} goes to
            // invokeWeexCallback.
            handlerWeexCommand(method, JsonUtils.jsonToMap(params), JSCallbackResponder(callback))
        } else {
            // WX/native 回调
            invokeWeexCallback(id, JsonUtils.jsonToMap(result), JsonUtils.jsonToMap(error))
        }
    }

    companion object {
        private const val WEEX_KEY_METHOD = "method"
        private const val WEEX_KEY_PARAMS = "params"
        private const val WEEX_KEY_ID = "id"
        private const val WEEX_KEY_RESULT = "result"
        private const val WEEX_KEY_ERROR = "error"
    }
}
