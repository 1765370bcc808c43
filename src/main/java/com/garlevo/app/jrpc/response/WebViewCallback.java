/*
 * Delivers a handler's reply to the page as a JSON-RPC 2.0 message. sendResponse merges the result
 * and error maps into an envelope holding the callback id and "jsonrpc": "2.0". postToWebView
 * serializes that envelope to JSON, escapes it for a single-quoted JavaScript string, and posts a
 * call to NativeAPI.sendToJavaScript on the given Handler. Keep-alive replies take exactly the
 * same path as one-shot replies.
 */
package com.garlevo.app.jrpc.response;

import android.os.Handler;
import android.webkit.WebView;

import com.garlevo.app.util.WebUtils;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.utility.log.LoggerTool;

import java.util.HashMap;
import java.util.Map;

public class WebViewCallback implements ResponseCallback {
    private final WebView webView;
    private final Handler handler;
    private final String callbackId;

    public WebViewCallback(Handler handler, WebView webView, String callbackId) {
        this.webView = webView;
        this.handler = handler;
        this.callbackId = callbackId;
    }

    @Override
    public void onResult(Map<String, Object> result, Map<String, Object> error) {
        sendResponse(callbackId, result, error);
    }

    @Override
    public void onResultKeepAlive(Map<String, Object> result, Map<String, Object> error) {
        onResult(result, error);
    }

    /**
     * 通知WebView执行JavaScript代码
     *
     * @param callbackId 回调id
     * @param result     json result对象
     * @param error      json error对象
     */
    private void sendResponse(String callbackId, Map<String, Object> result, Map<String, Object> error) {
        Map<String, Object> response = new HashMap<>();
        response.put("id", callbackId);
        response.put("jsonrpc", "2.0");
        if (result != null) {
            // The maps are merged flat, so a ResponseBuilder map adds a top-level result or error
            // key, e.g. {id:"7", jsonrpc:"2.0", result:{...}}. A result or error entry named id or
            // jsonrpc would overwrite the envelope.
            response.putAll(result);
        }
        if (error != null) {
            response.putAll(error);
        }
        postToWebView(response);
    }

    /**
     * Backslashes are doubled first so the escapes added by later steps are not doubled again;
     * quotes are escaped because the script wraps the text in single quotes. Example: a\"b becomes
     * a\\"b after the first step and a\\\"b after the second.
     */
    private String escapeJs(String jsonString) {
        String t = jsonString;
        t = t.replace("\\", "\\\\");
        t = t.replace("\"", "\\\"");
        t = t.replace("'", "\\'");
        t = t.replace("\n", "\\n");
        t = t.replace("\r", "\\r");
        t = t.replace("\f", "\\f");
        return t;
    }

    private void postToWebView(Map<String, Object> response) {
        final String msg = JsonUtils.toJsonString(response);
        LoggerTool.d("=== JRPC === \n[response]:%s", msg);
        final String scripts = String.format("javascript:NativeAPI.sendToJavaScript('%s');", escapeJs(msg));
        LoggerTool.d(scripts);
        // WebView must be driven from its UI thread, so the Handler given here should be bound to
        // that looper; this lets onResult be called from any thread.
        handler.post(() -> WebUtils.evaluateJavascript(webView, scripts));
    }
}
