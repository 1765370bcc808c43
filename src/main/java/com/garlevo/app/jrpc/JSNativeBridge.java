/*
 * Connects a WebView page to native code with JSON-RPC 2.0 style messages in both directions. The
 * constructor turns on JavaScript, exposes this object to the page as NativeAPI and installs a
 * chrome client. Outgoing calls go through send, which stores a ResponseCallback under a generated
 * id and evaluates NativeAPI.sendToJavaScript on the main thread. The page answers by calling
 * sendToNative, where a reply is matched by its id to the stored callback, while a request is
 * routed by its method name to a handler registered with registerHandler.
 */
package com.garlevo.app.jrpc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.jrpc.response.WebViewCallback;
import com.garlevo.app.util.WebUtils;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.utility.log.LoggerTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Java本地接口（API），提供供JavaScript调用的本地接口
 */
public class JSNativeBridge {
    private static final String TAG = "JSNativeBridge";

    /**
     * Field names of the JSON-RPC messages, shared by the outgoing messages built in _sendData and
     * the incoming ones parsed in sendToNative.
     */
    private static final String JSONRPC_KEY_ERROR = "error";
    private static final String JSONRPC_KEY_RESULT = "result";
    private static final String JSONRPC_KEY_METHOD = "method";
    private static final String JSONRPC_KEY_ID = "id";
    private static final String JSONRPC_KEY_PARAMS = "params";

    /**
     * Pending callbacks for calls made through send, keyed by the id put in the outgoing message;
     * an entry is removed only when a reply with that id arrives in sendToNative.
     */
    private final Map<String, ResponseCallback> _responseCallbacks;
    /**
     * Handlers looked up by the incoming method name; registering the same name again replaces the
     * earlier handler.
     */
    private final Map<String, JsMessageHandler> _messageHandlers;
    private final JsMessageHandler _defaultMessageHandler;
    private final WebView _webview;
    /**
     * Handler on the context's main looper; the callbacks, handler calls and script evaluations in
     * this class are posted through it so they run on the main thread.
     */
    private final Handler _uiHandler;
    private final Context _context;

    /**
     * Id of the most recent outgoing call that had a callback; executeCurrentCallBack resolves
     * against it, so a later send with a callback moves it to the newer call.
     */
    private String _currentCallBackId;
    /**
     * Incremented before use, so the first id handed out is java_cb_1.
     */
    private long _uniqueId = 0;

    /**
     * Receives a request from the page: the method name, the params parsed into a map, and a
     * callback that is null when the request carried no id.
     */
    public interface JsMessageHandler {
        void handle(String method, Map<String, Object> params, ResponseCallback callback);
    }

    /**
     * Shows page alerts as toasts and watches console output for uncaught script errors.
     */
    private class JsChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is cancelled at once so the page is not left waiting on a dialog that is
            // never shown; returning true tells the WebView the alert was handled.
            result.cancel();
            Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = "CONSOLE MESSAGE: line " + consoleMessage.lineNumber() + ": " + consoleMessage.message() + "\n";
            LoggerTool.d(msg);
            // An uncaught ReferenceError or TypeError answers the most recent outgoing call with
            // ResponseBuilder.error(-32601) as its error map, so that callback is not left
            // waiting.
            if (msg.contains("Uncaught ReferenceError:") || msg.contains("Uncaught TypeError:")) {
                LoggerTool.w(TAG, "Terminating test case on uncaught ReferenceError or TypeError.");
                executeCurrentCallBack(null, ResponseBuilder.error(-32601));
            }
            return true;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public JSNativeBridge(Context context, WebView webview, JsMessageHandler defaultHandler) {
        _context = context;
        _webview = webview;
        _defaultMessageHandler = defaultHandler;
        _messageHandlers = new HashMap<>();
        _responseCallbacks = new HashMap<>();
        _uiHandler = new Handler(context.getMainLooper());
        _webview.getSettings().setJavaScriptEnabled(true);
        // The page reaches sendToNative through this name, and outgoing messages also call
        // NativeAPI.sendToJavaScript, which the page must provide.
        _webview.addJavascriptInterface(this, "NativeAPI");
        _webview.setWebChromeClient(new JsChromeClient());
    }

    /**
     * Serializes the message to JSON, escapes it for a single-quoted JavaScript string and
     * evaluates the call on the main thread, since WebView methods must be called there.
     */
    private void _dispatchMessage(Map<String, Object> data) {
        String messageJSON = JsonUtils.toJsonString(data);
        LoggerTool.d(String.format("=== JRPC === \n[response]:%s", messageJSON));

        // For example the message {"id":"java_cb_1"} becomes
        // javascript:NativeAPI.sendToJavaScript('{\"id\":\"java_cb_1\"}');
        String functionStr = String.format("javascript:NativeAPI.sendToJavaScript('%s');", doubleEscapeString(messageJSON));
        _uiHandler.post(() -> WebUtils.evaluateJavascript(_webview, functionStr));
    }

    /**
     * The data argument becomes the params field and the params argument becomes the method field,
     * so send(data, cb, "getUser") yields a message with jsonrpc 2.0, params data, method getUser
     * and id java_cb_N.
     */
    private void _sendData(String data, ResponseCallback callback, String params) {
        Map<String, Object> message = new HashMap<>();
        message.put("jsonrpc", "2.0");
        // Null or empty data leaves the params field out.
        if (!TextUtils.isEmpty(data)) {
            message.put(JSONRPC_KEY_PARAMS, data);
        }

        // Only calls with a callback get an id; without one the message is a notification and no
        // reply can be matched to it.
        if (callback != null) {
            _currentCallBackId = "java_cb_" + (++_uniqueId);
            _responseCallbacks.put(_currentCallBackId, callback);
            message.put(JSONRPC_KEY_ID, _currentCallBackId);
        }

        if (params != null) {
            message.put(JSONRPC_KEY_METHOD, params);
        }
        _dispatchMessage(message);
    }

    /**
     * Backslashes are doubled first so the backslashes added by the later replacements are not
     * doubled again; for example a'b"c becomes a\'b\"c, and a newline becomes the two characters
     * \n, keeping the text on one line inside the script.
     */
    private String doubleEscapeString(String javascript) {
        String result = javascript;
        result = result.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");
        result = result.replace("\'", "\\\'");
        result = result.replace("\n", "\\n");
        result = result.replace("\r", "\\r");
        result = result.replace("\f", "\\f");
        return result;
    }

    /**
     * 处理回调
     *
     * @param data   回调参数
     * @param params 回调方法参数
     */
    public void executeCurrentCallBack(Map<String, Object> data, Map<String, Object> params) {
        // Uses the latest outgoing call's id rather than a given one; the callback is looked up
        // now but run later on the main thread, and it stays in the map.
        final ResponseCallback callback = !TextUtils.isEmpty(_currentCallBackId) ? _responseCallbacks.get(_currentCallBackId) : null;

        _uiHandler.post(() -> {
            if (callback != null) {
                callback.onResult(data, params);
            }
        });
    }

    public void registerHandler(String handleName, JsMessageHandler handler) {
        _messageHandlers.put(handleName, handler);
    }

    /**
     * Public entry for outgoing calls; see _sendData for how the three arguments map to message
     * fields.
     */
    public void send(String data, ResponseCallback callback, String params) {
        _sendData(data, callback, params);
    }

    /**
     * 供JavaScript调用的本地接口
     *
     * @param data 包含params和method的json
     */
    @JavascriptInterface
    public void sendToNative(String data) {
        // JavascriptInterface methods are called on a WebView background thread, which is why the
        // work below is posted to _uiHandler.
        JSONObject jo = JsonUtils.parseJsonObject(data);
        String method = JsonUtils.getString(jo, JSONRPC_KEY_METHOD);
        String params = JsonUtils.getString(jo, JSONRPC_KEY_PARAMS);
        String responseId = JsonUtils.getString(jo, JSONRPC_KEY_ID);
        String mData = JsonUtils.getString(jo, JSONRPC_KEY_RESULT);
        String mError = JsonUtils.getString(jo, JSONRPC_KEY_ERROR);

        LoggerTool.d(String.format("=== JRPC === \n[request]:%s", data));

        // A message without a method is a reply to an earlier send: its id selects the stored
        // callback, result and error are parsed into maps or passed as null when empty, and the
        // callback is removed after it runs so each id is answered once.
        if (TextUtils.isEmpty(method)) {
            final ResponseCallback responseCallback = !TextUtils.isEmpty(responseId) ? _responseCallbacks.get(responseId) : null;
            _uiHandler.post(() -> {
                if (responseCallback != null) {
                    responseCallback.onResult(TextUtils.isEmpty(mData) ? null : JsonUtils.parseObjectMap(mData),
                            TextUtils.isEmpty(mError) ? null : JsonUtils.parseObjectMap(mError));
                    _responseCallbacks.remove(responseId);
                }
            });
        } else {
            // A request from the page; a WebViewCallback is built only when the page sent an id,
            // so handlers get null for notifications.
            ResponseCallback callback = null;
            if (!TextUtils.isEmpty(responseId)) {
                callback = new WebViewCallback(_uiHandler, _webview, responseId);
            }
            JsMessageHandler handler;

            if (!TextUtils.isEmpty(method)) {
                handler = _messageHandlers.get(method);
            } else {
                handler = _defaultMessageHandler;
            }
            if (handler != null) {
                try {
                    final ResponseCallback callbackTemp = callback;
                    final JsMessageHandler handlerTemp = handler;
                    // The params string is parsed into a map on the main thread, just before the
                    // handler runs.
                    _uiHandler.post(() -> handlerTemp.handle(method, JsonUtils.parseObjectMap(params), callbackTemp));
                } catch (Exception ex) {
                    LoggerTool.e("=== JRPC === \n[error]:执方法异常%s", ex.getMessage());
                }
            } else {
                // An unknown method is only logged; the page receives no reply.
                LoggerTool.e("=== JRPC === \n[error]:没有找到方法%s", method);
            }
        }
    }
}
