/*
 * Base for in-app web pages. onCreate reads the URL, method, JSON params and headers, script and
 * title from the intent. Weex-type URLs are handed to another activity and this one finishes;
 * otherwise GET params are appended to the URL, and subclasses provide the WebView. initWebSetting
 * configures the WebView and registers JsBridge, through which page script calls back, with most
 * calls posted to uiHandler for the main thread. Back is a handshake: native code asks the page
 * whether window.back exists, and the answer picks the page's own back(), WebView history, or
 * finishing.
 */
package com.garlevo.app.jrpc.page.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.init.network.param.UrlParamUtils;
import com.garlevo.app.jrpc.page.NativeBaseActivity;
import com.garlevo.app.util.ActivityLauncher;
import com.garlevo.app.util.ToastUtils;
import com.garlevo.app.util.WebUtils;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;

import java.util.Map;

public abstract class WebViewBaseActivity extends NativeBaseActivity {

    /**
     * PARAMS and HEADER carry JSON objects parsed into string maps; the other extras are plain
     * strings.
     */
    public static final String INTENT_EXTRA_URL      = "com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_URL";
    public static final String INTENT_EXTRA_JAVASCRIPT      = "com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_JAVASCRIPT";
    public static final String INTENT_EXTRA_TITLE      = "com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_TITLE";
    public static final String INTENT_EXTRA_METHOD   = "com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_METHOD";
    public static final String INTENT_EXTRA_PARAMS   = "com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_PARAMS";
    public static final String INTENT_EXTRA_HEADER   = "com.garlevo.app.jrpc.page.web.WebViewBaseActivity.INTENT_EXTRA_HEADER";

    /**
     * Starts empty and is rewritten by onCreate, generateUrl, setRequestUrl and subclasses; it is
     * the URL that is loaded and returned to callers.
     */
    protected String            currentRequestUrl    = "";
    protected String            requestMethod    = "";
    /**
     * Null until a params extra parses; a failed parse leaves it null.
     */
    protected Map<String, String> requestParams        = null;
    protected Map<String, String> requestHeader        = null;
    protected String            _js        = "";
    protected String            _title      = "";

    /**
     * Created with the activity on the main thread, so posted runnables run there;
     * JavascriptInterface methods are called on a WebView background thread.
     */
    private final Handler uiHandler = new Handler();

    private void generateUrl() {
        try {
            // POST, in any letter case, keeps params out of the URL.
            if (!TextUtils.isEmpty(requestMethod) && requestMethod.equalsIgnoreCase("POST")) {
                return;
            }
            if (requestParams != null && !requestParams.isEmpty()) {
                // Example, if buildQuery yields a=1: "/p?" gives "/p?a=1", "/p?x=1" gives
                // "/p?x=1&a=1", and "/p" gives "/p?a=1".
                if (currentRequestUrl.endsWith("?") || currentRequestUrl.endsWith("&")) {
                    currentRequestUrl += UrlParamUtils.buildQuery(requestParams);
                } else if (currentRequestUrl.contains("?")) {
                    currentRequestUrl = new StringBuilder(currentRequestUrl)
                            .append("&").append(UrlParamUtils.buildQuery(requestParams)).toString();
                } else {
                    currentRequestUrl = new StringBuilder(currentRequestUrl)
                            .append("?").append(UrlParamUtils.buildQuery(requestParams)).toString();
                }
            }
            // Any exception above is ignored and leaves the URL as it was.
            LoggerTool.d(currentRequestUrl);
        } catch (Exception ignore) {
        }
    }
    
    public void executeJavaScriptBack() {
        // The script hands typeof(window.back) to doJavaScriptBack, so the bridge name here must
        // match the one registered in initWebSetting.
        WebUtils.evaluateJavascript(getWebView(), "javascript:window.JSBridge.doJavaScriptBack(typeof(window.back));");
    }

    /**
     * Does nothing here; doNativeBack runs it on the main thread.
     */
    public void executeNativeBack() {

    }

    /**
     * The last step of the back handshake: history back when possible, otherwise the activity
     * finishes.
     */
    public void executeWebViewBack() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            finish();
        }
    }

    public abstract WebView getWebView();

    public String getCurrentRequestUrl() {
        return currentRequestUrl;
    }

    public String getCustomTitle() {
        return _title;
    }

    public void initWebSetting() {
        if (getWebView() != null) {
            @SuppressWarnings("deprecation")
            WebSettings webSettings = getWebView().getSettings();
            // File access is on, but on API 16 and up file URLs may not read other files or reach
            // any other origin.
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            // With LOAD_NO_CACHE, pages are fetched from the network rather than the HTTP cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setGeolocationEnabled(true);
            // Geolocation data goes in the app-private "database" directory.
            webSettings.setGeolocationDatabasePath(
                    getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            WebUtils.allowMixedContent(getWebView());
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // The name must stay "JSBridge", since executeJavaScriptBack calls window.JSBridge.
            getWebView().addJavascriptInterface(new JsBridge(), "JSBridge");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        if (intent.hasExtra(INTENT_EXTRA_URL)) {
            currentRequestUrl = intent.getStringExtra(INTENT_EXTRA_URL);
            // An extra that is present but empty shows a toast and finishes; a missing extra keeps
            // "" and carries on.
            if(TextUtils.isEmpty(currentRequestUrl)){
                ToastUtils.showToastCentered("参数错误", getSelfContext());
                finish();
                return;
            }else {
                LoggerTool.d("detailUrl:   " + currentRequestUrl);
            }
        }
        if (intent.hasExtra(INTENT_EXTRA_METHOD)) {
            requestMethod = intent.getStringExtra(INTENT_EXTRA_METHOD);
            LoggerTool.d("requestMethod:   " + requestMethod);
        }
        if (intent.hasExtra(INTENT_EXTRA_PARAMS)) {
            String jsonParams  = intent.getStringExtra(INTENT_EXTRA_PARAMS);
            LoggerTool.d("jsonParams:   " + jsonParams);
            try {
                // A parse failure is swallowed; requestParams stays null and generateUrl appends
                // nothing.
                requestParams = JsonUtils.parseStringMap(jsonParams);
            } catch (Exception e) {
            }
        }
        if (intent.hasExtra(INTENT_EXTRA_HEADER)) {
            String jsonHeaders  = intent.getStringExtra(INTENT_EXTRA_HEADER);
            LoggerTool.d("jsonHeaders:   " + jsonHeaders);
            try {
                requestHeader = JsonUtils.parseStringMap(jsonHeaders);
            } catch (Exception e) {
            }
        }
        if (intent.hasExtra(INTENT_EXTRA_JAVASCRIPT)) {
            _js = intent.getStringExtra(INTENT_EXTRA_JAVASCRIPT);
            LoggerTool.d("js:   " + _js);
        }

        if (intent.hasExtra(INTENT_EXTRA_TITLE)) {
            _title = intent.getStringExtra(INTENT_EXTRA_TITLE);
            LoggerTool.d("_title:   " + _title);
        }

        // For showtype=weex, the router's intent starts with request code 4112, the listener only
        // logs, and this activity finishes without building its URL.
        if (TextUtils.equals(UrlParamUtils.getParam("showtype",currentRequestUrl),"weex")){
            //如果是weex 则直接跳到另外一个页面
            Intent weexIntent = Router.intentOfWeexUrl(currentRequestUrl);
            String forbiddenAnimated = UrlParamUtils.getParam("forbiddenanimated",currentRequestUrl);
            ActivityLauncher.startActivity(this, new ActivityResultListener() {
                @Override
                public void onActivityResult(boolean success, Intent data, int requestCode) {
                   LoggerTool.d("callback");
                }
            },weexIntent, 4112);

            // Only the exact value "1" turns off the transition.
            if(!TextUtils.isEmpty(forbiddenAnimated)&&TextUtils.equals(forbiddenAnimated,"1")){
                ActivityLauncher.disableTransition();
            }

            finish();
            return;

        }

        // Reached only for non-weex pages; GET params enter the URL here, before any subclass code
        // after super.onCreate.
        generateUrl();
    }

    /**
     * Replaces the URL without running generateUrl.
     */
    public void setRequestUrl(String requestUrl) {
        currentRequestUrl = requestUrl;
    }

    /**
     * No-op hooks here; the bridge posts to them on the main thread.
     */
    public void doExcuteHTML(final String html) {
    }

    public void doFetchExitAlertInfo(final String para1, final String para2, final String para3) {
    }

    public void doShare(final String para1, final String para2, final String para3,
                        final String para4, final String para5, final String para6, final String para7) {
    }

    private final class JsBridge {
        @JavascriptInterface
        public void controlForwardButton(boolean enable) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void controlGoBackButton(boolean enable) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void controlToolbar(boolean show) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        public void doJavaScriptBack(final String message) {
            LoggerTool.d(message);
            if ("function".equals(message)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebUtils.evaluateJavascript(getWebView(), "javascript:back()");

                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeWebViewBack();
                    }
                });
            }
        }


        @JavascriptInterface
        public void doNativeBack(final String message) {
            LoggerTool.d(message);
            // Only the exact text "[object Function]" reaches executeNativeBack; any other message
            // restarts the page-level handshake through executeJavaScriptBack.
            if ("[object Function]".equals(message)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeNativeBack();
                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeJavaScriptBack();
                    }
                });
            }
        }

        @JavascriptInterface
        public void excuteHTML(final String html) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    doExcuteHTML(html);
                }
            });
        }

        @JavascriptInterface
        public void fetchExitAlertInfo(final String para1, final String para2, final String para3) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    doFetchExitAlertInfo(para1, para2, para3);
                }
            });
        }

        @JavascriptInterface
        public void fetchWebShareInfo(final String para1, final String para2,
                                      final String para3, final String para4, final String para5,
                                      final String para6, final String para7) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    doShare(para1, para2, para3, para4, para5, para6, para7);
                }
            });
        }

        @JavascriptInterface
        public void fetchWebShareLink(final String para1) {
            // Unlike most bridge methods, this calls setWebShareLink directly on the bridge thread
            // rather than posting to uiHandler.
            LoggerTool.d("fenxiang_link :" + para1);
            setWebShareLink(para1);
        }

        @JavascriptInterface
        public void refreshPage() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void requestHTML(final String message) {
            // Only logs the message.
            LoggerTool.d("WebViewBaseActivity", message);
        }
    }

    /**
     * No-op here; it receives the link from fetchWebShareLink off the main thread.
     */
    public void setWebShareLink(String link) {

    }
}
