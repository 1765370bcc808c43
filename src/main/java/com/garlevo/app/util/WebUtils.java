/*
 * WebView helpers: run a script while ignoring failures, resolve a relative URL against a base,
 * and relax mixed-content and third-party-cookie rules for one WebView.
 */
package com.garlevo.app.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;

public class WebUtils {

    public static void evaluateJavascript(WebView webView, String script) {
        if (webView == null)
            return;

        if (TextUtils.isEmpty(script))
            return;

        try {
            // The null callback discards the script's result, and any exception is swallowed.
            webView.evaluateJavascript(script, null);
        } catch (Exception ex) {
        }
    }

    public static String resolveUrl(String url, String baseUrl) {
        if (URLUtil.isValidUrl(url)) {
            return url;
        }

        try {
            return new URL(new URL(baseUrl), url).toString();
        } catch (MalformedURLException ex) {

        }

        return url;
    }

    public static void prepare() {
        reset();
    }

    public static void allowMixedContent(WebView webView) {
        if (webView == null)
            return;

        // Both settings exist from API 21; on older versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final WebSettings settings = webView.getSettings();
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    public static void reset() {
    }
}
