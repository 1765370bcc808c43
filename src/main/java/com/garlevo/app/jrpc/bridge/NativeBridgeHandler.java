/*
 * Serves named calls from a native page's script bridge: handle maps a method name to a routine
 * that reads its params map, changes the page view or presenter or starts a system screen, and
 * answers through the ResponseCallback, either at once or later from a WebView, location,
 * permission, SMS or HTTP listener. Several pieces of state are shared across calls. The enabled
 * flag, switched by the lifecycle hooks, gates only API requests. The pending HttpRequest list and
 * the SMS observer are torn down by release. The timedOut flag is raised by a delayed task on the
 * page's UI handler after a link has been routed away.
 */
package com.garlevo.app.jrpc.bridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.garlevo.app.AppConstants;
import com.garlevo.app.AppContext;
import com.garlevo.app.core.control.RequestView;
import com.garlevo.app.init.network.ApiClient;
import com.garlevo.app.init.network.AuthErrorHandler;
import com.garlevo.app.init.network.callback.ApiCallback;
import com.garlevo.app.init.network.model.HttpResponse;
import com.garlevo.app.init.network.request.base.HttpRequest;
import com.garlevo.app.init.network.param.UrlParamUtils;
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener;
import com.garlevo.app.jrpc.page.NativePagePresenter;
import com.garlevo.app.jrpc.page.NativePageView;
import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.ActivityLauncher;
import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.util.TextUtil;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.util.WebUtils;
import com.garlevo.app.extensions.MapUtils;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.common.permission.PermissionHelper;
import com.garlevo.app.utility.location.AMapLocator;
import com.garlevo.app.utility.location.LocationData;
import com.garlevo.app.utility.location.LocationHelper;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;
import com.tianmao.hlcd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance serves one page; the activity is read once from pageView in the constructor and is
 * then used to launch intents, reach the content resolver and finish the page.
 */
public class NativeBridgeHandler implements JRPCHandler{

    /**
     * Holds at most one registered observer: sendSms unregisters any previous one before creating
     * a new one, and the observer unregisters itself after its first change.
     */
    private SmsObserver smsObserver;
    /**
     * Holds the HttpRequest handles from sendApiRequest, not callbacks, so that release can cancel
     * them; entries stay until cancelRequests clears the list.
     */
    private final List<HttpRequest> callbacks = new ArrayList<>();
    /**
     * Read only by handleRequest; it starts true, so requests go out before any lifecycle hook has
     * run.
     */
    private boolean enabled = true;
    /**
     * Becomes true only through timeoutTask or setTimedOut; nothing in this class resets it to
     * false by itself.
     */
    private boolean timedOut = false;
    private final Runnable timeoutTask = () -> timedOut = true;
    private final Activity activity;
    private final NativePagePresenter jrpcPage;
    private NativePageView pageView;

    public NativeBridgeHandler(NativePagePresenter jrpcPage, NativePageView pageView) {
        this.activity = pageView.getActivity();
        this.jrpcPage = jrpcPage;
        this.pageView = pageView;
    }

    public void enable() {
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    // Page lifecycle: a page in the background sends no API requests.
    public void onResume() { enable(); }

    public void onPause() { disable(); }

    public void onShow() { enable(); }

    public void onHide() { disable(); }

    // A link opened another page: send "resume" when this one is shown again.
    public void onUrlHandled() { scheduleTimeout(); }

    //延迟1500ms后标记为超时
    public void scheduleTimeout() {
        // Without a UI handler no task is posted and timedOut keeps its value. Each call posts the
        // same Runnable again, and the removeCallbacks in release drops every pending copy.
        if (pageView.getUiHandler() != null) {
            pageView.getUiHandler().postDelayed(timeoutTask, 1500);
        }
    }

    /**
     * Nothing to prepare; all state is set by the field initialisers and the constructor.
     */
    @Override
    public void initialize() {

    }

    @Override
    public boolean handle(@NonNull String method, Map<String,Object> params, ResponseCallback callback) {
        // Only exceptions thrown while a routine runs are caught here; they are logged and
        // reported as unhandled (false). Failures inside later listener callbacks happen outside
        // this try.
        try {
            switch (method) {
                case "updateHeaderRightBtn":
                    return updateHeaderRightBtn(params, callback);
                case "updateTitle":
                    return updateTitle(params, callback);
                case "createWebView":
                    return createWebView(params, callback);
                case "webViewCallback":
                    return webViewCallback(params, callback);
                case "getCurrentPosition":
                    return getCurrentPosition(params, callback);
                case "loading":
                    return showLoading(params, callback);
                case "sendSMS":
                    return sendSms(params, callback);
                case "createWebViewAdvance":
                    return createWebViewAdvance(params, callback);
                case "setNavigationBarVisible":
                    return setNavigationBarVisible(params, callback);
                case "setNavigationBarTintColor":
                    return setNavigationBarTintColor(params, callback);
                case "createHBHttpRequest":
                    return handleRequest(params, callback);
                case "setNavigationBarBottomLineVisible":
                    return setNavigationBarBottomLineVisible(params, callback);
                case "setPageBackgroundColor":
                    return setPageBackgroundColor(params, callback);
                // This routine returns nothing, so the case reports the call as handled itself,
                // whatever the routine did.
                case "jumpToSystemAppSetting":
                    this.jumpToSystemAppSettings(params, callback);
                    return true;
                case "setNeedShowAlarm":
                    return setNeedShowAlarm(params,callback);
                // Unknown method names fall through to the final return false, so another handler
                // can take the call.
                default:
                    break;
            }
        } catch (Exception e) {
            LoggerTool.d(e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Unregisters the SMS observer first, so no late SMS result can reach a dead page. Then it
     * cancels the outstanding HTTP requests and removes any pending timeout task.
     */
    @Override
    public void release() {
        unregisterSmsObserver();
        cancelRequests();
        if(pageView.getUiHandler() != null) {
            pageView.getUiHandler().removeCallbacks(timeoutTask);
        }
    }

    /**
     * 修改标题
     */
    public boolean updateTitle(Map<String,Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "updateTitle"));
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        // The title is set from whatever the lookup returns for a missing "text" key; the reply is
        // always {status: "success"}.
        String text = TypeUtils.getStringSafe(params, "text");
        pageView.setTitle(text);
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("status","success");
        callback.onResult(ResponseBuilder.successWithMap(hashMap),null);
        return true;
    }

    /**
     * 发送短信
     */
    @SuppressLint("InlinedApi")
    private boolean sendSms(Map<String,Object> params, ResponseCallback callback) {
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return false;
        }
        String phone = TypeUtils.getStringSafe(params, "phone");
        String message = TypeUtils.getStringSafe(params, "message");
        Uri smsToUri = Uri.parse("smsto:" + phone);
        // 创建短信的意图
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", message);
        ActivityLauncher.startActivitySafely(intent, activity);
        // Drops the observer from an earlier call, so that only the latest callback can be
        // answered and no stale observer stays registered.
        unregisterSmsObserver();
        smsObserver = new SmsObserver(pageView.getUiHandler(),callback);
        LoggerTool.d(Telephony.Sms.CONTENT_URI.toString());

        // Passing true for notifyForDescendants makes changes under any child URI of the SMS
        // provider also trigger onChange.
        activity.getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, smsObserver);
        return true;
    }


    /**
     *  设置导航栏底部线显示或隐藏
     */
    private boolean setNavigationBarBottomLineVisible(Map<String, Object> params, ResponseCallback callback) {
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        try {
            // "0" removes the title bar's elevation and "1" sets it to 2; any other value leaves
            // it unchanged. No reply is sent on success.
            String value = TypeUtils.getStringSafe(params, "value");
            if (TextUtils.equals("0", value)) {
                ViewCompat.setElevation(pageView.getTitleBar(), 0);
            } else if (TextUtils.equals("1", value)) {
                ViewCompat.setElevation(pageView.getTitleBar(),2f);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 隐藏与显示导航栏
     */
    private boolean setNavigationBarVisible(Map<String, Object> params, ResponseCallback callback) {
        if(params==null || params.isEmpty()) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return false;
        }
        String value = TypeUtils.getStringSafe(params, "value");
        pageView.setNavBarVisible(value);
        // The stored flag is the inverse of the value: "1" stores naviBarHidden "0", while "0", an
        // empty value or anything else stores "1".
        jrpcPage.getTitleBarConfig().put("naviBarHidden", TextUtils.isEmpty(value)|| !TextUtils.equals(value, "1")?"1":"0");
        return true;
    }

    /**
     * 使用webView方式调用
     */
    private boolean createWebViewAdvance(Map<String, Object> params, ResponseCallback callback) {
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return false;
        }
        // A relative URL is resolved against the URL of the page currently loaded by the
        // presenter.
        String url = WebUtils.resolveUrl(TypeUtils.getStringSafe(params, "url"), jrpcPage.getCurrentRequestUrl());
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("SUCC", "1");
        resultMap.put("FAIL", "0");
        // Uses the application context, not the activity, because the view is never shown.
        WebView webView = new WebView(AppContext.getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    resultMap.put("value", "1"); // 成功
                    callback.onResult(ResponseBuilder.successWithMap(resultMap), null);
                }
                // 销毁 WebView
                view.removeAllViews();
                view.destroy();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (callback != null) {
                    resultMap.put("value", "0");
                    callback.onResult(ResponseBuilder.successWithMap(resultMap), null);
                }
                // 销毁 WebView
                view.removeAllViews();
                view.destroy();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (callback != null) {
                    resultMap.put("value", "0");
                    callback.onResult(ResponseBuilder.successWithMap(resultMap), null);
                }
                // 销毁 WebView
                view.removeAllViews();
                view.destroy();
            }
        });
        webView.loadUrl(url);
        return true;
    }


    /**
     * 设置是否有报警消息
     */
    private boolean setNeedShowAlarm(Map<String, Object> params, ResponseCallback callback) {
        // Has no empty-params check. Only the exact string "1" turns the alarm state on; a missing
        // key or any other value turns it off. The reply always carries value "1".
        String value = MapUtils.getMapString(params,"value");
        boolean needShow = "1".equals(value);
        pageView.setTitleBarState(needShow,null);
        if (callback != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("value", "1"); // 成功
            callback.onResult(ResponseBuilder.success(resultMap), null);
        }
        return true;
    }

    /**
     * 导航栏设置
     */
    private boolean setNavigationBarTintColor(Map<String, Object> params, ResponseCallback callback) {
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return false;
        }
        // With no title bar the call returns before any parameter is read, so nothing is applied
        // or stored in the title bar config.
        if (pageView.getTitleBar() == null) {
            return true;
        }

        String tintColor = TypeUtils.getStringSafe(params, "tintColor");
        String tintColorStyle = TypeUtils.getStringSafe(params, "tintColorStyle");
        String statusBarStyle = TypeUtils.getStringSafe(params, "statusBarStyle");

        // tintColor and statusBarStyle exclude each other: for {tintColor:"#FF0000",
        // statusBarStyle:"dark"} only the color is applied. tintColorStyle is applied in either
        // case, and every applied value is also saved in the presenter's title bar config.
        if (!TextUtils.isEmpty(tintColor)) {
            // A color string that cannot be parsed falls back to the bg_title_bar resource, but
            // the raw string is still stored in the config.
            int color = ColorUtils.parseColorOrDefault(tintColor, pageView.getActivity().getResources().getColor(R.color.bg_title_bar));
            pageView.setTitleBarColor(color);
            jrpcPage.getTitleBarConfig().put("tintColor", tintColor);
        } else if (!TextUtils.isEmpty(statusBarStyle)) {
            pageView.setStatusBarStyle(statusBarStyle);
            jrpcPage.getTitleBarConfig().put("statusBarStyle", statusBarStyle);
        }

        if (!TextUtils.isEmpty(tintColorStyle)) {
            pageView.setTintStyle(tintColorStyle);
            jrpcPage.getTitleBarConfig().put("tintColorStyle", tintColorStyle);
        }

        return true;
    }

    /**
     * 设置页面背景颜色
     */
    private boolean setPageBackgroundColor(Map<String, Object> params, ResponseCallback callback) {
        if (params == null || params.isEmpty()) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        try {
            String colorString = TypeUtils.getStringSafe(params, "backgroundColor");
            // The same fallback as the tint color applies here: the bg_title_bar color is used,
            // and the unparsed string is still saved under backgroundColor.
            int color = ColorUtils.parseColorOrDefault(colorString, pageView.getActivity().getResources().getColor(R.color.bg_title_bar));
            pageView.setBackgroundColor(color);
            jrpcPage.getTitleBarConfig().put("backgroundColor", colorString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 数据请求操作
     */
    public boolean handleRequest(Map<String, Object> params, ResponseCallback callback) {
        if (params==null || params.isEmpty()) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        try {
            // Only "method" is checked here; "url" and the nested request params are read later,
            // in sendApiRequest.
            String url = TypeUtils.getStringSafe(params, "method");
            String isfirst = TypeUtils.getStringSafe(params, "isfirst");
            String loading = TypeUtils.getStringSafe(params, "loading");
            // Accepts "1.0" as well as "1", covering a number that arrives as a double and is
            // turned into a string.
            boolean isfirstStatus = TextUtils.equals(isfirst, "1") || TextUtils.equals(isfirst, "1.0") ? true : false;
            if (ResponseBuilder.anyParamEmpty( callback, new String[]{url})) {
                if (callback != null) {
                    callback.onResult(null, ResponseBuilder.error(-1002));
                }
                return true;
            }
            // While the page is disabled, the call returns true without sending any request or
            // reply, so the caller never hears back.
            if (!enabled) {
                return true;
            }
            sendApiRequest(params, callback, loading, isfirstStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * "1" shows a dialog and "2" shows a toast; an empty value, "0" or any other value shows
     * nothing.
     */
    private void showErrorPrompt(String responseMessage, String errorprompttype) {
        if(TextUtils.isEmpty(errorprompttype)){//errorprompttype为空则不提示
            return;
        }

        if(TextUtils.equals(errorprompttype,"0")){//不提示
            return;
        }

        if(TextUtils.equals(errorprompttype,"1")){//弹窗提示
            pageView.showDialog(null, responseMessage, null, null, "确定", null, null, 0);
        }

        if(TextUtils.equals(errorprompttype,"2")){//toast提示
            pageView.showToast(responseMessage);
        }

    }

    private void sendApiRequest(Map<String, Object> params, ResponseCallback callback, String loading, boolean isfirstStatus) {
        String url = TypeUtils.getStringSafe(params, "url");
        String method = TypeUtils.getStringSafe(params, "method");
        // Unchecked cast: a non-map "params" value throws ClassCastException, which handleRequest
        // catches and prints.
        Map<String, Object> remoteParams = (Map<String, Object>) TypeUtils.getObject(params, "params");
        String errorprompttype = TypeUtils.getStringSafe(params, "errorprompttype");
        HttpRequest request = ApiClient.request(url, method, remoteParams, new ApiCallback() {

            // Per-request dialog, created in onStart only for requests that are not first loads
            // and that have loading text; handleResponse hides it.
            RequestView loadingDialog;
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart(HttpRequest<JSONObject, ? extends HttpRequest<JSONObject, ?>> request) {
                super.onStart(request);
                // A first-load request uses the page-level progress indicator. Other requests show
                // their own dialog, and only when loading text is given.
                if (isfirstStatus) {
                    LoggerTool.d("onPreExecute");
                  jrpcPage.showLoadingProgress(loading);
                } else {
                    if (!TextUtils.isEmpty(loading)) {
                        loadingDialog = RequestView.newInstance(loading, false, activity, true);
                        loadingDialog.showLoadingDialog();
                    }
                }
            }

            @Override
            public void onSuccess(HttpResponse<JSONObject> response) {
                super.onSuccess(response);
                // Success and error both go through handleResponse, so the caller receives the
                // same reply shape either way.
                handleResponse(response.getData());
            }

            @Override
            public void onError(HttpResponse<JSONObject> response) {
                handleResponse(response.getData());
            }


            // First hides whichever loading indicator onStart showed, so the indicator goes away
            // even when parsing fails below.
            private void handleResponse(JSONObject jsonObject) {
                Map<String, Object> map = new HashMap<>();
                try {
                    if (isfirstStatus) {
                        pageView.hideLoadingProgress();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.hideLoadingDialog();
                        }
                    }

                    int ret = jsonObject.getInt("code");
                    // An auth error is handed to the global handler, and this request's callback
                    // gets no reply.
                    if (AuthErrorHandler.handleAuthError(ret)) {
                        return;
                    }

                    String responseMessage = jsonObject.getString("message");
                    // The server's success code is mapped to 1 and every other code passes
                    // through, so a ret of 7 is sent as code 7. The data field holds the whole
                    // response object as a map, code and message included.
                    map.put("code", ret == ApiClient.SUCCESS ? 1 : ret);
                    map.put("errordesc", responseMessage);
                    map.put("data", JsonUtils.parseObjectMap(jsonObject.toString()));
                    if (callback != null) {
                        callback.onResult(ResponseBuilder.successWithMap(map), null);
                    }
                    // The reply is sent before the failure handling. A failed first load then
                    // hides the title bar and hands the message to the presenter, while other
                    // requests prompt according to errorprompttype.
                    if (ret != ApiClient.SUCCESS) {
                        if (isfirstStatus) {
                            pageView.hideTitleBar();
                            jrpcPage.onRequestDataFailed(responseMessage);
                        } else{
                            showErrorPrompt(responseMessage,errorprompttype);
                        }
                    }
                } catch (Exception e) {
                    // A missing "code" or "message" key makes getInt or getString throw, and null
                    // response data throws too. Both end here with a reply whose code is the
                    // string "-1", whereas the normal path puts an int.
                    e.printStackTrace();
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("code", "-1");
                    errorMap.put("errordesc", "系统异常");
                    if (callback != null) {
                        callback.onResult(ResponseBuilder.successWithMap(errorMap), null);
                    }
                }
            }
        });
        // Kept only so that release can cancel it.
        callbacks.add(request);
    }

    /**
     * 取消所有请求
     */
    private void cancelRequests() {
        for (HttpRequest request : callbacks) {
            request.cancel();
        }
        callbacks.clear();
    }

    /**
     * WebView页面回调，目标Activity返回数据
     */
    private boolean webViewCallback(Map<String, Object> params, ResponseCallback callback) {
        // Finishes the activity in both branches. A URL that is invalid after resolution sets a
        // false result with an empty intent; a valid one is returned in the callback-URL extra
        // with a true result.
        LoggerTool.d(String.format("=======exectue method : %s", "webViewCallback"));
        Intent intent = new Intent();
        String url = WebUtils.resolveUrl(TypeUtils.getStringSafe(params, "url"), jrpcPage.getCurrentRequestUrl());
        if (!URLUtil.isValidUrl(url)) {
            jrpcPage.setResult(false,intent);
        } else {
            intent.putExtra("com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_CALLBACK_URL", url);
            jrpcPage.setResult(true,intent);
        }
        activity.finish();
        return true;
    }

    /**
     * 获取当前位置
     */
    public boolean getCurrentPosition(Map<String, Object> params, ResponseCallback callback) {
        // An empty sceneId sets locationlock to true; both are passed to the permission helper
        // together with the coarse and fine location permissions.
        String sceneId = TypeUtils.getString(params, "sceneId");
        boolean locationlock = TextUtils.isEmpty(sceneId);

        PermissionHelper.requestPermission(activity, null, null, new GrantListener() {
            @Override
            public void onGranted(List<String> permissions) {
                // Permission granted but location services off: a dialog offers the settings
                // screen. Returning from that screen calls this method again with null params and
                // the same callback, so the whole check repeats.
                if (!DeviceUtils.isLocationEnabled()) {
                    pageView.showDialog("定位服务已关闭",
                            TextUtil.format("该服务需要定位功能，请前往设置允许%s使用定位服务。", new Object[]{AppConstants.appName}),
                            "取消", null,
                            "去设置", view -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                try {
                                    // If the location-source settings screen cannot be found, the
                                    // general settings screen is tried. A failure there is
                                    // swallowed, and no reply is sent.
                                    ActivityLauncher.startActivity(activity, (success, data, requestCode) -> getCurrentPosition(null, callback)
                                            , intent, 4135);
                                } catch (ActivityNotFoundException ex) {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try {
                                        ActivityLauncher.startActivity(activity, (success, data, requestCode) -> getCurrentPosition(null, callback), intent, 4135);
                                    } catch (Exception e) {
                                    }
                                }
                            },null,3);
                } else {
                    // Location services are on, so a fix is requested and LocationListener answers
                    // the callback.
                    LocationHelper.requestLocationAndNotify(activity, new LocationListener(callback));
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                if(callback!=null){
                    // On denial, error -1003 is passed in the first (result) argument, whereas
                    // LocationListener.onLocationError passes it in the second.
                    callback.onResult(ResponseBuilder.error(-1003),null);
                }
            }
        },sceneId, locationlock, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        return true;
    }


    /**
     * The result of the settings screen is ignored. When the user comes back, the reply is "1" or
     * "0" according to whether location services are on at that moment.
     */
    private void openLocationSettings(ResponseCallback callback) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        try {
            ActivityLauncher.startActivity(activity, (success, data, requestCode) -> {
                Map<String, Object> map = new HashMap<>();
                map.put("value", DeviceUtils.isLocationEnabled() ? "1" : "0");
                if(callback!=null){
                    callback.onResult(ResponseBuilder.successWithMap(map),null);
                }
            }, intent, 4135);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                ActivityLauncher.startActivity(activity, (success, data, requestCode) -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("value", DeviceUtils.isLocationEnabled() ? "1" : "0");
                    if(callback!=null){
                        callback.onResult(ResponseBuilder.successWithMap(map),null);
                    }
                }, intent, 4135);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Passes action, icon, text, data and color unchanged to the page view; no reply is sent on
     * success.
     */
    public boolean updateHeaderRightBtn(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "updateHeaderRightBtn"));
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        // 获取参数值
        String action = TypeUtils.getStringSafe(params, "action");
        String icon = TypeUtils.getStringSafe(params, "icon");
        String text = TypeUtils.getStringSafe(params, "text");
        Object data = TypeUtils.getObjectSafe(params, "data");

        String color = TypeUtils.getStringSafe(params, "color");
        // 更新标题栏
        pageView.setRightButton(action,icon, text, data,color);
        return true;
    }


    /**
     * True once 1500 ms have passed after a scheduleTimeout call, and it stays true until
     * setTimedOut(false).
     */
    public boolean isTimedOut() {
        return timedOut;
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }


    /**
     * Works on location, not on the app's settings page. With permission granted and location
     * services on it replies "1" straight away. With services off it opens the location settings
     * and replies after the user returns, either at once or, when showPrompt is "1", after a
     * dialog. A denied permission replies "0".
     */
    private void jumpToSystemAppSettings(Map<String, Object> params, ResponseCallback callback) {
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return;
        }
        String showPrompt = TypeUtils.getStringSafe(params, "showPrompt");//showPrompt 1 显示 其它不显示
        String showWindow = TypeUtils.getStringSafe(params, "showWindow");//showWindow 是否显示权限弹窗，1显示 其它不显示
        // Only the exact value "1" asks the permission helper to show its permission window.
        boolean isShowWindow = !TextUtils.isEmpty(showWindow) && TextUtils.equals(showWindow, "1");
        PermissionHelper.requestPermission(activity, null,new GrantListener() {
            @Override
            public void onGranted(List<String> permissions) {
                try {
                    if (!DeviceUtils.isLocationEnabled()) {//未开启地理位置
                        if(TextUtils.isEmpty(showPrompt) || !showPrompt.equals("1")){//不提示信息直接跳转设置页
                            openLocationSettings(callback);
                        }else{//提示信息之后再跳转设置页
                            pageView.showDialog("定位服务已关闭",
                                    TextUtil.format("该服务需要定位功能，请前往设置允许%s使用定位服务。", new Object[]{AppConstants.appName}),
                                    "取消", null,
                                    "去设置", view -> openLocationSettings(callback),null,3);
                        }

                    } else {//已开启地理位置
                        Map<String, Object> map = new HashMap<>();
                        map.put("value", "1");
                        if (callback != null) {
                            callback.onResult(ResponseBuilder.successWithMap(map), null);
                        }
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                Map<String, Object> map = new HashMap<>();
                map.put("value", "0");
                if (callback != null) {
                    callback.onResult(ResponseBuilder.successWithMap(map), null);
                }
            }
        },isShowWindow,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});

    }


    public boolean createWebView(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "createWebView"));

        if (params==null||params.isEmpty()) {
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        String url = TypeUtils.getStringSafe(params, "url");
        String removeSelf = TypeUtils.getStringSafe(params, "removeSelf");
        // An empty URL after resolution ends the call with true and no reply.
        url = WebUtils.resolveUrl(url, jrpcPage.getCurrentRequestUrl());

        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // The lambda opens the URL in a new native JRPC activity when the router invokes it. The
        // router's boolean result later decides whether the timeout is scheduled.
        boolean isHandle = Router.handleUrl(url,activity,url1->{
            jrpcPage.startJRPCNativeActivity(url1);
            return true;
        });
        // An explicit removeSelf param wins; otherwise the URL's own query is read, so for
        // "page?removeSelf=1" with no param the page is finished.
        if (TextUtils.isEmpty(removeSelf)) {
            removeSelf = UrlParamUtils.getUrlParam("removeSelf", url);
        }
        // Finishing takes priority over the timeout: a page that removes itself never schedules
        // timeoutTask, even when the router handled the URL.
        if (!TextUtils.isEmpty(removeSelf) && (TextUtils.equals(removeSelf, "1") || TextUtils.equals(removeSelf, "1.0"))) {
            activity.finish();
        } else if(isHandle){
            scheduleTimeout();
        }
        return true;
    }

    public boolean showLoading(Map<String, Object> params, ResponseCallback callback) {
        LoggerTool.d(String.format("=======exectue method : %s", "loading"));
        if(params==null || params.isEmpty()){
            if (callback != null) {
                callback.onResult(null, ResponseBuilder.error(-1002));
            }
            return true;
        }
        // "1" shows a cancelable dialog and "0" dismisses it; any other value changes nothing but
        // still gets a success reply.
        String show = TypeUtils.getStringSafe(params, "show"); //show 1 显示loading 0隐藏
        String text = TypeUtils.getStringSafe(params, "text"); //text提示信息
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("SUCC", "1");
        resultMap.put("FAIL", "0");
        resultMap.put("CANCEL", "2");
        boolean value = false;
        try {
            if ("1".equals(show)) {//显示loading
                // The cancel listener answers the same callback a second time with value "2". It
                // writes into the shared resultMap after the immediate reply has already been
                // sent.
                pageView.showLoadingDialog(text, true, dialog -> {
                    if (callback != null) {
                        resultMap.put("value", "2");
                        callback.onResult(ResponseBuilder.successWithMap(resultMap), null);
                    }
                });
            } else if ("0".equals(show)) {//隐藏loading
                pageView.dismissDialog();
            }
            value  = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The immediate reply is "1" unless showing or dismissing threw, in which case it is "0".
        if (callback != null) {
            resultMap.put("value", !value ? "0" : "1");
            callback.onResult(ResponseBuilder.successWithMap(resultMap), null);
        }

        return true;
    }

    /**
     * 注销短信观察者
     */
    public void unregisterSmsObserver() {
        // Does nothing when no observer is registered. Nulling the field keeps a repeated call,
        // for example from release after onChange, from unregistering twice.
        if (smsObserver != null) {
            activity.getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }


    /**
     * Delivers onChange through the page's UI handler passed to the constructor, and answers the
     * callback of the sendSms call that created it.
     */
    private class SmsObserver extends ContentObserver {
        private final ResponseCallback callback;

        public SmsObserver(Handler handler,ResponseCallback callback) {
            super(handler);
            this.callback = callback;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            sendBooleanResult(callback,true);
            LoggerTool.d("onChange");
            unregisterSmsObserver();
        }
    }

    /**
     * 发送布尔值结果
     */
    public void sendBooleanResult(ResponseCallback callback, boolean value) {
        Map<String, Object> map = new HashMap<>();
        map.put("value", value);
        if (callback != null) {
            callback.onResult(ResponseBuilder.successWithMap(map), null);
        }
    }

    /**
     * 地理位置监听实现类
     */
    private class LocationListener implements AMapLocator.LocationCallback {

        ResponseCallback callback;
        public LocationListener(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationSuccess(@NonNull LocationData location) {
            try {
                LoggerTool.d("location update.");
                // Dismisses any dialog on the page before answering, then caches the fix in the
                // LocationHelper singleton.
                pageView.dismissDialog();
                Map<String, Object> map = new HashMap<>();
                map.put("latitude", Double.toString(location.getLatitude()));
                map.put("longitude", Double.toString(location.getLongitude()));
                map.put("accuracy", Float.toString(location.getAccuracy()));
                map.put("heading", Float.toString(location.getBearing()));
                map.put("speed", Float.toString(location.getSpeed()));
                map.put("timestamp", Long.toString(System.currentTimeMillis()));
                LoggerTool.i("NativeActivityPresenter", "" + location);
                LocationHelper.getInstance().setLocationData(location);
                if(callback!=null){
                    callback.onResult(ResponseBuilder.successWithMap(map),null);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onLocationError(@NonNull LocationData location) {
            if(callback!=null){
                callback.onResult(null,ResponseBuilder.error(-1003));
            }
        }
    }

}
