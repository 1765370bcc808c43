package com.garlevo.app.init.network.callback;

import com.garlevo.app.init.network.model.HttpResponse;
import com.garlevo.app.init.network.request.base.HttpRequest;

import org.json.JSONObject;

/**
 * Main-thread callback of ApiClient.request: onStart, then onSuccess (code 100200) or onError
 * with the envelope as JSON, then onFinish.
 */
public class ApiCallback {
    public void onStart(HttpRequest<JSONObject, ? extends HttpRequest<JSONObject, ?>> request) {
    }

    public void onSuccess(HttpResponse<JSONObject> response) {
    }

    public void onError(HttpResponse<JSONObject> response) {
    }

    public void onFinish() {
    }
}
