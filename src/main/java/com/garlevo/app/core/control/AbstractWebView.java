/*
 * WebView base that turns on JavaScript and DOM storage and installs one WebViewClient. That
 * client forwards page start, finish, load errors, SSL errors and URL-override decisions to an
 * optional listener. Without a listener, SSL errors get WebViewClient's default handling and no
 * URL load is overridden. Subclasses implement request with headers, and the one-argument form
 * passes a null header map.
 */
package com.garlevo.app.core.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

/**
 * 基础 WebView：开启 JS/DOM 存储，页面事件转给 WebViewClientListener，request 由子类加请求头
 */
public abstract class AbstractWebView extends WebView {

    /**
     * Each forwarding callback reads the listener field when it fires, so a listener set or
     * replaced later still gets the next events.
     */
    public interface WebViewClientListener {
        void onPageStarted(WebView view, String url, Bitmap icon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    protected String _url;
    private WebViewClientListener _listener;

    public AbstractWebView(Context context) {
        super(context);
        initSettings();
    }

    public AbstractWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public AbstractWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    private void initSettings() {
        // In the layout editor preview, no settings or client are applied.
        if (isInEditMode()) return;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (_listener != null) _listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (_listener != null) _listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (_listener != null) _listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A listener receives the SslErrorHandler and must proceed or cancel itself.
                // Without a listener, the default handling cancels the load.
                if (_listener != null) _listener.onReceivedSslError(view, handler, error);
                else super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false, including when no listener is set, lets the WebView load the URL itself.
                return _listener != null && _listener.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void setListener(WebViewClientListener listener) {
        _listener = listener;
    }

    public void request(String url) {
        request(url, null);
    }

    public abstract void request(String url, HashMap<String, String> header);
}
