/*
 * Owns the web page views. It binds the WebView, progress bar and loading view from the activity
 * layout, and installs a chrome client that mirrors progress, titles and console errors.
 * initWebView syncs cookies, applies settings, registers the bridge handler and client listener,
 * sets a download handler, and finally asks the presenter to request the first URL. A title set
 * with custom=true is stored and stops later page titles from replacing it.
 */
package com.garlevo.app.jrpc.page.web;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.garlevo.app.core.control.AbstractWebView;
import com.garlevo.app.core.control.FlatButton;
import com.garlevo.app.core.control.GarleVoLoadingView;
import com.garlevo.app.jrpc.bridge.NativeBridgeHandler;
import com.garlevo.app.jrpc.control.JSNativeWebView;
import com.garlevo.app.jrpc.page.AbstractNativeView;
import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.util.ToastUtils;
import com.garlevo.app.util.WebUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;
import com.tianmao.hlcd.R;

import java.util.List;

public class NativeWebViewUi extends AbstractNativeView {
    /**
     * The same activity the superclass receives, kept with its concrete type for the web-specific
     * calls.
     */
    AbstractNativeWebViewActivity activity2;

    public NativeWebViewUi(AbstractNativeWebViewActivity activity) {
        super(activity);
        this.activity2 = activity;

        // Views are bound here, so they exist before the controller's init uses them.
        bindActivityViews();
    }

    @Override
    public void setTitleBarState(boolean isShow, @Nullable String navigationTipUrl) {
    }

    @Override
    public void hideTitleBar() {

    }

    @Override
    public void setTintStyle(String textColorStyle) {
        super.setTintStyle(textColorStyle);
        if (!TextUtils.isEmpty(textColorStyle)) {
            // "1" selects the black share icon and "0" the white one. Other values leave the icon
            // unchanged, and the icon changes only when the share button is a FlatButton.
            if (TextUtils.equals(textColorStyle, "1")) {
                //黑色
                if (getBtnShare() != null) {
                    if (getBtnShare() instanceof FlatButton) {
                        ((FlatButton) getBtnShare()).setRightIcon(R.drawable.icon_share_black);
                    }
                }
            } else if (TextUtils.equals(textColorStyle, "0")) {
                //白色

                if (getBtnShare() != null) {
                    if (getBtnShare() instanceof FlatButton) {
                        ((FlatButton) getBtnShare()).setRightIcon(R.drawable.icon_share);
                    }
                }
            }
        }
    }

    /**
     * Cookies sync only when the target URL's host differs from the host currently loaded. An
     * empty URL, a missing current URL or a missing host on either side skips the sync.
     */
    public void syncCookies(String url) {
        String openUrl = webView.getUrl();
        if (TextUtils.isEmpty(openUrl) || TextUtils.isEmpty(url))
            return;
        String openUrlHost = Uri.parse(openUrl).getHost();
        String urlHost = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(openUrlHost) || TextUtils.isEmpty(urlHost))
            return;
        if (!TextUtils.equals(openUrlHost, urlHost)) {
            Router.synCookies(getActivity(), url, JSNativeWebView.JRPC_COOKIES);
        }
    }

    @Override
    public void bindActivityViews() {
        super.bindActivityViews();
        webView = getActivity().findViewById(R.id.webView_native);
        // From this point the chrome client delivers progress, title and console events.
        webView.setWebChromeClient(chromeClient);
        progressBar = getActivity().findViewById(R.id.titleProgress);
        loadingView = getActivity().findViewById(R.id.loading_view);
    }

    /**
     * Every back press shows the close button. Pages with native bridge support receive
     * doNativeBack and decide for themselves. Otherwise the share button is hidden and the
     * activity goes back through JavaScript.
     */
    public void goBack() {
        getCloseButton().setVisibility(View.VISIBLE);
        if (webView.isSupportNative()) {
            WebUtils.evaluateJavascript(webView, "javascript:window.JSBridge.doNativeBack(Object.prototype.toString.call(window.NativeAPI.sendToJavaScript));");
        } else {
            getBtnShare().setVisibility(View.GONE);
            activity2.executeJavaScriptBack();
        }
    }

    private ProgressBar progressBar;
    private GarleVoLoadingView loadingView;

    public GarleVoLoadingView getLoadingView() {

        return loadingView;
    }

    private JSNativeWebView webView;

    public JSNativeWebView getWebView() {
        return webView;
    }

    /**
     * Stays empty until setTitle is called with custom=true. Once it is non-empty, page titles no
     * longer replace the header.
     */
    private String customTitle = "";

    public String getCustomTitle() {
        return customTitle;
    }

    @Override
    public void setBackgroundColor(@ColorInt int bgColor) {
        getWebView().setBackgroundColor(bgColor);
    }

    public void showLoading() {
        getLoadingView().loading();
        getLoadingView().setVisibility(View.VISIBLE);
    }

    private boolean titleEnabled = true;

    public void setTitle(String title, boolean custom) {
        if (!titleEnabled) return;
        // A title that is a valid URL is ignored, so the header never shows a raw address and
        // customTitle stays unchanged.
        if (URLUtil.isValidUrl(title)) {
            return;
        }
        super.setTitle(title);
        if (custom)
            this.customTitle = title;
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            String message = "CONSOLE MESSAGE: line " + cm.lineNumber() + ": " + cm.message() + "\n";
            LoggerTool.d(message);
            // An uncaught reference, type or security error fails the pending bridge call with
            // error -32601, so the native side is not left waiting for a reply.
            if (message.contains("Uncaught ReferenceError:") || message.contains("Uncaught TypeError:")
                    || message.contains("Uncaught SecurityError:")) {
                LoggerTool.w("NativeWebViewUI","Terminating test case on uncaught ReferenceError or TypeError.");
                webView.getJsBrige().executeCurrentCallBack(null, ResponseBuilder.error(-32601));
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Geolocation is granted only to whitelisted origins, and the choice is not retained.
            callback.invoke(origin, Router.isInHostWhiteList(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Follows the same rule as onPageFinished: the page title applies only while no custom
            // title is stored.
            if (TextUtils.isEmpty(customTitle))
                NativeWebViewUi.this.setTitle(title, false);
        }
    };


    /**
     * Below 100, the bar is shown and set to the progress value. At 100 it fills, and a message
     * 500 ms later plays the vanish animation and hides the bar. Each completion creates a new
     * Handler.
     */
    public void updateProgress(int progress) {
        if (progress < 100) {
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setProgress(100);
            //Hide the progressbar
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Animation progress_bar_vanish = AnimationUtils.loadAnimation(getActivity(), R.anim.webview_progress);
                    progressBar.startAnimation(progress_bar_vanish);
                    progressBar.setVisibility(View.GONE);
                }
            };
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Cookies are synced and settings applied before the bridge handler and client listener are
     * registered. The request comes last, so these are in place for the first load.
     */
    public void initWebView(NativeBridgeHandler activityController, String url, AbstractWebView.WebViewClientListener webViewClientListener) {

        Router.synCookies(activity2, url, JSNativeWebView.JRPC_COOKIES);

        activity2.initWebSetting();

        webView.registerJRPCHandler(activityController);
        webView.setListener(webViewClientListener);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    List<ResolveInfo> browserActivities = DeviceUtils
                            .queryBrowserActivities(getActivity());
                    // Opens the download URL in the first browser activity found. When no browser
                    // exists, a toast is shown, and any exception shows a toast containing the
                    // URL.
                    if (browserActivities != null && browserActivities.size() > 0) {
                        String packageName = browserActivities.get(0).activityInfo.packageName;
                        String className = browserActivities.get(0).activityInfo.name;

                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(packageName, className));
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        activity2.startActivity(intent);
                    } else {
                        ToastUtils.showToastCentered("系统没有可用浏览器", getActivity());
                    }
                } catch (Exception e) {
                    ToastUtils.showToastCentered("链接无法识别：" + url, getActivity());
                }
            }
        });

        getPresenter().requestPage(url);
    }

    @Override
    public void hideLoadingProgress() {
        getLoadingView().setVisibility(View.GONE);
        getLoadingView().loadComplete();
    }

    /**
     * Passes straight to the WebView. The key is the payload string, and the callback may be null
     * when no reply is needed.
     */
    public void callJavaScript(String key, ResponseCallback callback, String eventName) {
        webView.callJavaScript(key, callback, eventName);
    }
}
