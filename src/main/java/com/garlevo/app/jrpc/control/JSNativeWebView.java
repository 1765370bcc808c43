/*
 * A WebView that routes JavaScript bridge calls to a chain of native JRPCHandler instances. init
 * runs from each constructor outside edit mode: it builds a JSNativeBridge, tags the user agent,
 * registers this view as the bridge handler for every known method name, and adds the permission,
 * native-method and user-info handlers. Each incoming call must first pass a per-host permission
 * check. It then goes to each handler in registration order until one claims it; an unclaimed call
 * is reported as false to the optional NativeExecuteListener. Handlers are initialized on window
 * attach and released on detach.
 */
package com.garlevo.app.jrpc.control;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.init.network.UrlHelper;
import com.garlevo.app.core.control.AbstractWebView;
import com.garlevo.app.jrpc.JSNativeBridge;
import com.garlevo.app.jrpc.bridge.BridgeMethodNames;
import com.garlevo.app.jrpc.bridge.JRPCHandler;
import com.garlevo.app.jrpc.bridge.NativeMethodHandler;
import com.garlevo.app.jrpc.bridge.SystemPermissionHandler;
import com.garlevo.app.jrpc.bridge.UserInfoHandler;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JSNativeWebView extends AbstractWebView implements JSNativeBridge.JsMessageHandler {
    /**
     * The cookie strings are in name=value form; appCorp is read from UrlHelper once, when the
     * class is initialized.
     */
    public static final String[] JRPC_COOKIES = {"appName=tianmao", "appVer=1.9", "appCorp=" + UrlHelper.getAppCorp()};

    /**
     * A host-to-permission cache shared by every instance because it is static. It is created
     * lazily in isSupportNative and entries are never removed, so a host's first answer from
     * Router holds for the whole process.
     */
    private static Map<String, Boolean> _sDomainPermits;
    /**
     * Handlers are asked in insertion order, so the first registered handler that returns true
     * wins.
     */
    private final ArrayList<JRPCHandler> _externalHandlers = new ArrayList<>();

    public interface NativeExecuteListener {
        void onResult(boolean result);
    }

    private NativeExecuteListener _nativeExecuteListener;
    private JSNativeBridge jsNativeBridge;

    public JSNativeWebView(final Context context) {
        super(context);
        if (isInEditMode())
            return;

        init();
    }

    public JSNativeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode())
            return;

        init();
    }

    public JSNativeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode())
            return;

        init();
    }

    /**
     * When true, isSupportNative allows every page without consulting the host cache; init starts
     * it at false.
     */
    private boolean isNotNeedVerify = false;

    /**
     * Only forwards whether native code took the call, and only to the NativeExecuteListener when
     * one is set.
     */
    private void handleMessage(boolean nativeHandled, ResponseCallback callback) {
        boolean result = nativeHandled;

        if (_nativeExecuteListener != null) {
            _nativeExecuteListener.onResult(result);
        }
    }

    private void init() {
        isNotNeedVerify = false;

        // The lambda passed here only logs the incoming params.
        jsNativeBridge = new JSNativeBridge(getContext(), this,
                (method, params, callback) -> LoggerTool.d("=== WVBJ FROM JS === \nmsg: %s", params));


        WebSettings setting = getSettings();
        // 更新UA
        setting.setUserAgentString(String.format("%s %s/%s", setting.getUserAgentString(), "tianmao", "1.9"));

        // Set WVBJ listeners.
        for (String methodName : BridgeMethodNames.methodNames) {
            jsNativeBridge.registerHandler(methodName, this);
        }

        // Permission method names come from SystemPermissionHandler rather than BridgeMethodNames,
        // but these calls still land in this view's handle.
        for (String methodName : SystemPermissionHandler.getSupportedMethods()) {
            jsNativeBridge.registerHandler(methodName, this);
        }

        Context context = getContext();
        // The handlers below need an Activity; when the view was built with another context, the
        // current one from ActivityStackManager is used instead. The cast for NativeMethodHandler
        // requires that context to be an Activity.
        if (!(context instanceof Activity)) {
            context = ActivityStackManager.getInstance().getCurrentContext();
        }
        registerJRPCHandler(new SystemPermissionHandler(context));
        registerJRPCHandler(new NativeMethodHandler((Activity) context));
        registerJRPCHandler(new UserInfoHandler(this));
    }

    public void callJavaScript(String event,ResponseCallback callback,String message){
        jsNativeBridge.send(event,callback,message);
    }

    public JSNativeBridge getJsBrige() {
        return jsNativeBridge;
    }

    public void setNativeExecuteListener(NativeExecuteListener nativeExecuteListener) {
        _nativeExecuteListener = nativeExecuteListener;
    }

    public NativeExecuteListener getNativeExecuteListener() {
        return _nativeExecuteListener;
    }

    @Override
    public void handle(String method, Map<String, Object> params, ResponseCallback callback) {
        // Calls from a host that fails the check are dropped: no handler runs, and neither the
        // callback nor the listener is told.
        if (!isSupportNative()) {
            LoggerTool.d("=== JRPC === API被禁用");
            return;
        }

        // size is read once before the loop, so a handler registered during dispatch is not asked
        // for this call.
        for (int i = 0, size = _externalHandlers.size(); i < size; i++) {
            JRPCHandler handler = _externalHandlers.get(i);
            if (handler.handle(method, params, callback)) {
                return;
            }
        }

        handleMessage(false, callback);
    }

    public void initialize() {
        for (JRPCHandler handler : _externalHandlers) {
            handler.initialize();
        }
    }

    public boolean isSupportNative() {
        if (isNotNeedVerify) {
            return true;
        }

        String url = getUrl();
        String host;

        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            // If parsing throws, the whole URL string becomes the cache key instead of a host.
            host = getUrl();
        }

        if (_sDomainPermits == null) {
            _sDomainPermits = new HashMap<>();
        }

        if (!_sDomainPermits.containsKey(host)) {
            _sDomainPermits.put(host, Router.isSupportJRPC(getUrl()));
        }

        return _sDomainPermits.get(host);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so a view detached and reattached calls initialize and release
        // more than once on the same handler instances.
        initialize();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void registerJRPCHandler(JRPCHandler handler) {
        _externalHandlers.add(handler);
    }

    public void release() {
        for (JRPCHandler handler : _externalHandlers) {
            handler.release();
        }
    }


    @Override
    public void request(String url, HashMap<String, String> header) {
        if (TextUtils.isEmpty(url))
            return;

        _url = url;
        LoggerTool.d(_url);
        //请求URL
        if (Router.isInHostWhiteList(_url) && header != null && !header.isEmpty()) {
            loadUrl(_url, header);
        } else {
            loadUrl(_url);
        }
    }

}
