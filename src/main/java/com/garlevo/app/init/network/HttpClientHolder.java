/*
 * Builds one OkHttpClient on first use and creates the app's HttpRequest objects from a URL, a
 * method, params and files. The client has 15-second connect and 30-second read and write
 * timeouts, plus a logging interceptor. getClient is synchronized, so concurrent first calls still
 * build only one client. The request helpers all funnel into newRequest.
 */
package com.garlevo.app.init.network;

import com.garlevo.app.init.network.request.base.HttpRequest;
import com.garlevo.app.web.url.logging.LoggingInterceptor;
import com.tianmao.hlcd.BuildConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient and the factory of its requests.
 */
public class HttpClientHolder {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            LoggingInterceptor logging = new LoggingInterceptor("okhttp");
            // Bodies carry credentials and tokens, so only a debug build logs them.
            logging.setLogLevel(BuildConfig.DEBUG ? LoggingInterceptor.LogLevel.BODY : LoggingInterceptor.LogLevel.NONE);
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
        }
        return client;
    }

    public static HttpRequest<Object, ?> get(String url) {
        return newRequest(url, "GET", null, null);
    }

    /** GET, or a form POST once params are added. */
    public static HttpRequest<Object, ?> request(String url) {
        // Passes a null method and leaves the GET-or-POST choice to HttpRequest.
        return newRequest(url, null, null, null);
    }

    public static HttpRequest<Object, ?> createRequest(String url) {
        return request(url);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HttpRequest<Object, ?> newRequest(String url, String method, Map<String, ?> params, Map<String, File> files) {
        // Uses the raw HttpRequest type, hence the suppressed warnings. Params are attached first,
        // then files, on the same new request.
        return new HttpRequest(url, method).addParams(params).addFiles(files);
    }
}
