package com.garlevo.app.init.network.callback;

import com.garlevo.app.init.network.model.HttpResponse;

/**
 * Callback of a synchronous text request. When no answer arrives, the body is
 * parseCache(cached bytes) instead.
 */
public interface ResponseCallback {
    void onResponse(HttpResponse<String> httpResponse);

    String parseCache(byte[] cache);
}
