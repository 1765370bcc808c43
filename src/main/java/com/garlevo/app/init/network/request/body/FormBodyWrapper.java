/*
 * Passes content type, length and writing straight to the RequestBody it wraps, so sending it
 * produces the same bytes and headers as that body; getDelegate returns the wrapped body
 * unchanged.
 */
package com.garlevo.app.init.network.request.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Form body sent by the API client; the wrapped body is what gets written.
 */
public class FormBodyWrapper extends RequestBody {
    private final RequestBody delegate;

    public FormBodyWrapper(RequestBody delegate) {
        this.delegate = delegate;
    }

    public RequestBody getDelegate() {
        return delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // An unknown length of -1 from the delegate is passed on as is.
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        delegate.writeTo(sink);
    }
}
