/*
 * Weex HTTP adapter that opens each connection itself: https URLs get an HttpsURLConnection whose
 * hostname check delegates to the platform default verifier, and other URLs get a plain
 * connection. If opening fails, the exception is dropped and null is returned.
 */
package com.garlevo.app.weex.adapter;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class TrustAllHttpAdapter extends DefaultWXHttpAdapter {
    HostnameVerifier hostnameVerifier = (s, sslSession) ->
            HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);

    @Override
    protected HttpURLConnection createConnection(URL url) {
        HttpURLConnection result = null;
        try {
            if (url.getProtocol().equalsIgnoreCase("https")) {
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(hostnameVerifier);
                result = urlConnection;
            } else {
                result = (HttpURLConnection) url.openConnection();
            }
        } catch (Exception e) {
            // NO-OP
        }
        return result;
    }
}
