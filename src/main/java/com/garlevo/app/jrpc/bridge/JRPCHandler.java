/*
 * Contract for pluggable bridge handlers; handle returns true once it claims a method, which stops
 * the dispatcher's search.
 */
package com.garlevo.app.jrpc.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlevo.app.jrpc.response.ResponseCallback;

import java.util.Map;

public interface JRPCHandler {
    void initialize();

    void release();

    boolean handle(@NonNull String method, @Nullable Map<String, Object> params, @Nullable ResponseCallback callback);
}
