/*
 * Drives a web page screen. On construction it reads the launch URL from the bundle and parses its
 * query parameters, which build a RefererHelper and style the title bar, then gives the UI its
 * starting URL and a WebView client listener. Link taps pass through shouldOverrideUrl: the
 * activity may claim the URL first; otherwise the URL is loaded with a Referer header, requested
 * natively through requestPage, or left for the WebView to follow. Native events such as back and
 * header button clicks are forwarded to page JavaScript through the UI, and the page's reply
 * decides whether the activity navigates back.
 */
package com.garlevo.app.jrpc.page.web;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.garlevo.app.init.network.param.UrlParamUtils;
import com.garlevo.app.core.control.AbstractWebView;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.jrpc.page.AbstractNativePresenter;
import com.garlevo.app.jrpc.page.NativePagePresenter;
import com.garlevo.app.jrpc.page.NativePageView;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.util.TypeUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;
import com.tianmao.hlcd.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeWebViewController extends AbstractNativePresenter {
    private final AbstractNativeWebViewActivity activity;
    private final NativeWebViewUi ui;
    /**
     * Built only when the bundle carries the launch URL extra and stays null otherwise, so every
     * use checks it first.
     */
    RefererHelper refererHelper;

    /**
     * The UI passed in has already bound its views in its own constructor, which init relies on.
     */
    public NativeWebViewController(AbstractNativeWebViewActivity activity, NativeWebViewUi ui, Bundle bundle) {
        super(ui);
        this.activity = activity;
        this.ui = ui;
        init(bundle);
        setListeners();
    }

    /**
     * Given to the UI in init, so page start, finish and URL override events come back to this
     * controller.
     */
    private final AbstractWebView.WebViewClientListener webViewClientListener = new AbstractWebView.WebViewClientListener() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            LoggerTool.d(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LoggerTool.d(url);
            LoggerTool.d(ui.getWebView().getTitle());
            // A custom title wins. The page's document title fills the header only while no custom
            // title is stored.
            if (TextUtils.isEmpty(ui.getCustomTitle())) {
                ui.setTitle(ui.getWebView().getTitle(), false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrl(view, url);
        }

    };

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        // The launch URL's query parameters, such as naviBarHidden or opentrack, drive both
        // referer tracking and title bar styling.
        if (null != bundle && bundle.containsKey("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL")) {
            String url = bundle.getString("com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL");
            Map<String, Object> params = UrlParamUtils.parseParams(url);
            refererHelper = new RefererHelper(params, ui);
            applyTitleBar(params);
        }
        // Passing true stores the activity title as the custom title. setTitle drops a title that
        // is a valid URL, and then page titles still take over.
        ui.setTitle(activity.getCustomTitle(), true);
        // initWebView ends by asking the presenter to request this URL, so the first load follows
        // the same whitelist and referer rules as later navigations.
        ui.initWebView(getNativeActivityController(), activity.getCurrentRequestUrl(), webViewClientListener);
    }

    @Override
    public NativePageView<NativePagePresenter> getView() {
        return ui;
    }

    @Override
    public void showLoadingProgress(String title) {
        ui.showLoading();
    }

    @Override
    public void refreshPage(Intent intent) {
        // A null intent, a missing callback extra or a callback URL that fails URLUtil.isValidUrl
        // leaves the page as it is.
        if (null == intent) {
            return;
        }
        if (intent.hasExtra("com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_CALLBACK_URL")) {
            String url = intent.getStringExtra("com.garlevo.core.view.base.NativeBaseActivity.INTENT_EXTRA_CALLBACK_URL");
            if (URLUtil.isValidUrl(url)) {
                requestPage(url);
                LoggerTool.i("NativeWebViewController", "url:: " + url);
            }
        }
    }


    private class SmsContentObserver extends ContentObserver {
        protected SmsContentObserver() {
            super(null);

        }
    }

    private SmsContentObserver smsObserver;


    /**
     * "resume" and unknown events send the JSON payload as a string, or "" when it is null. "back"
     * asks the page through handleBack. "headerRightBtnClick" sends the right button's tag text
     * instead of the payload. Any exception thrown during dispatch is swallowed.
     */
    @Override
    public void executeJs(String eventName, JSONObject object) {
        try {
            switch (eventName) {
                case "resume":
                    ui.callJavaScript(object != null ? object.toString() : "", null, "resume");
                    break;
                case "back":
                    handleBack();
                    break;
                case "headerRightBtnClick":
                    Object tag = ui.getRightButtonTag();
                    String key = tag != null ? tag.toString() : null;
                    ui.callJavaScript(key, null, eventName);
                    break;

                default:
                    ui.callJavaScript(object != null ? object.toString() : "", null, eventName);
            }
        } catch (Exception e) {
        }

    }
    /**
     * Asks the page whether it handles back itself. The activity navigates back when the call
     * reports an error or when the reply's "preventDefault" is anything other than the string
     * "true". The one-shot and keep-alive callbacks apply the same rule.
     */
    public void handleBack() {
        ui.callJavaScript(null, new ResponseCallback() {
            @Override
            public void onResult(Map<String, Object> params, Map<String, Object> error) {
                if ( error != null) {
                    activity.executeWebViewBack();
                } else {
                    String result = TypeUtils.getStringSafe(params, "preventDefault");
                    if ("true".equals(result)) {
                    } else {
                        activity.executeWebViewBack();
                    }
                }
            }
            @Override
            public void onResultKeepAlive(Map<String, Object> params, Map<String, Object> error) {
                if ( error != null) {
                    activity.executeWebViewBack();
                } else {
                    String result = TypeUtils.getStringSafe(params, "preventDefault");
                    if ("true".equals(result)) {
                    } else {
                        activity.executeWebViewBack();
                    }
                }
            }
        }, "back");
    }
    @Override
    public void doBack() {
        ui.goBack();
    }
    /**
     * Styles the title bar from the launch URL parameters. With "naviBarHidden" equal to "1", the
     * bar is removed, the root layout stops fitting system windows, the status bar turns
     * transparent, and the early return skips the remaining styling.
     */
    private void applyTitleBar(Map<String, Object> params) {
        View titleBar = ui.getTitleBar();
        if (titleBar == null) return;
        String textColor = TypeUtils.getStringSafe(params, "tintColor");
        String textColorStyle = TypeUtils.getStringSafe(params, "tintColorStyle");
        String statusBarStyle = TypeUtils.getStringSafe(params, "statusBarStyle");
        String navigationBarHidden = TypeUtils.getStringSafe(params, "naviBarHidden");
        String backgroundColor = TypeUtils.getStringSafe(params, "backgroundColor");


        if (TextUtils.equals(navigationBarHidden, "1")) {
            LoggerTool.d("hide");
            titleBar.setVisibility(View.GONE);
            ui.getActivity().findViewById(R.id.root_layout).setFitsSystemWindows(false);
            ui.getImmersionBar().fitsSystemWindows(false);
            ui.getImmersionBar().transparentStatusBar();
            ui.getImmersionBar().init();
            return;
        }
        // "tintColor" sets the title bar colour. When it is empty or fails to parse, the
        // bg_title_bar resource colour is used.
        if (!TextUtils.isEmpty(textColor)){
            int bgColor = ColorUtils.parseColorOrDefault(textColor, activity.getResources().getColor(R.color.bg_title_bar));
            ui.setTitleBarColor(bgColor);
        }else {
            int bgColor = activity.getResources().getColor(R.color.bg_title_bar);
            ui.setTitleBarColor(bgColor);
        }
        // A missing status bar style or tint style defaults to "1".
        if (TextUtils.isEmpty(statusBarStyle)) {
            statusBarStyle = "1";
        }
        ui.setStatusBarStyle(statusBarStyle);
        if (TextUtils.isEmpty(textColorStyle)) {
            textColorStyle = "1";
        }
        ui.setTintStyle(textColorStyle);
        // The web view background changes only when "backgroundColor" is given. An unparsable
        // value falls back to the title bar colour.
        if (!TextUtils.isEmpty(backgroundColor)) {
            ui.setBackgroundColor(ColorUtils.parseColorOrDefault(backgroundColor, activity.getResources().getColor(R.color.bg_title_bar)));
        }
    }

    @Override
    public String getCurrentRequestUrl() {
        return activity.getCurrentRequestUrl();
    }

    public void release() {
        releaseSmsObserver();
    }


    @Override
    public void releaseSmsObserver() {
        // Unregisters the observer and clears the field, so a second call does nothing.
        if (smsObserver != null) {
            activity.getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    @Override
    public void setResult(boolean success, Intent intent) {
        activity.setResult(success, intent);
    }

    @Override
    public void onRequestDataFailed(String msg) {
        // The snackbar action shows the loading view and sends "firstRequestErrorHandler" to the
        // page. Its null payload reaches JavaScript as "".
        SnackBarUtil.alertNetworkError(getView().getActivity(), msg, () -> {
            showLoadingProgress(null);
            executeJs("firstRequestErrorHandler", null);
        });
    }


    /**
     * Returns true when the URL is consumed here and false when the WebView should load it itself.
     */
    private boolean shouldOverrideUrl(WebView view, String url) {

        ui.syncCookies(url);

        LoggerTool.d(url);

        if (TextUtils.isEmpty(url))
            return false;

        // The activity gets first claim on the URL. The track callback is passed only while
        // RefererHelper reports tracking enabled.
        if (activity.handlerUrl(url, refererHelper != null ? refererHelper.getTrackCallback() : null)) {
            if (getNativeActivityController() != null) {
                getNativeActivityController().onUrlHandled();
            }

            return true;
        }
        // The "http" prefix also matches https. Any other scheme skips this block and ends at
        // return true, so the WebView does not load it.
        if (url.startsWith("http")) {
            // A host outside the whitelist that has a configured referer is loaded right here with
            // a Referer header.
            if (refererHelper != null && !Router.isInHostWhiteList(url)) {
                String referer = refererHelper.getReferer(url);
                if (!TextUtils.isEmpty(referer)) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", referer);
                    view.loadUrl(url, headers);
                    return true;
                }
            }
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (hitTestResult == null) return false;

            // Returning false lets the WebView follow it. Any other hit type, such as a tapped
            // link, goes through requestPage.
            if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {  //重定向
                LoggerTool.d("hitType", url);
                return false;
            } else {
                requestPage(url);
            }
        }
        return true;
    }

    @Override
    public void requestPage(String url) {
        // For whitelisted hosts, the activity builds its common parameters, and the load uses
        // activity.getCurrentRequestUrl() with the auth header rather than the url argument. Other
        // hosts get a Referer header when one is configured, and a plain request otherwise.
        if (Router.isInHostWhiteList(url)) {
            activity.buildCommonParam(url);
            ui.getWebView().request(activity.getCurrentRequestUrl(), activity.getAuthHeader());
        } else if (refererHelper != null) {
            String referer = refererHelper.getReferer(url);
            if (!TextUtils.isEmpty(referer)) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", referer);
                ui.getWebView().loadUrl(url, headers);
            } else {
                ui.getWebView().request(url);
            }
        } else {
            ui.getWebView().request(url);
        }
    }
}
