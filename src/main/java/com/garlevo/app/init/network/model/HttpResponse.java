package com.garlevo.app.init.network.model;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Result of a request: HTTP code (-1 when it never got an answer), converted body and, for
 * synchronous calls, the open OkHttp response.
 */
public class HttpResponse<T> {
    private final int code;
    private final T body;
    private final Response raw;

    public HttpResponse(int code, T body, Response raw) {
        this.code = code;
        this.body = body;
        this.raw = raw;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    public T getBody() {
        return body;
    }

    public T getData() {
        return body;
    }

    public String string() throws IOException {
        return raw.body().string();
    }

    public InputStream getInputStream() {
        return raw.body().byteStream();
    }
}
