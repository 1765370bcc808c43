/*
 * Permission listener for the album source of chooseImage. It holds the request's handler,
 * callback and compression options. Once storage access is granted, it opens a chooser for an
 * image PICK intent with request code 4118 and passes itself to the PickResultListener that
 * receives the result. PickResultListener and PickedBase64Observer read these fields back.
 */
package com.garlevo.app.jrpc.bridge;

import android.content.Intent;

import com.garlevo.app.permission.helper.PermissionHelper.GrantListener;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.ActivityLauncher;

import java.util.List;

class GalleryPickCallback implements GrantListener {
    final NativeMethodHandler handler;
    final boolean clip;
    final ResponseCallback callback;
    final float compressRate;
    final String sizeType;
    final String needBase64;

    GalleryPickCallback(NativeMethodHandler nativeMethodHandler, boolean clip, ResponseCallback responseCallback, float compressRate, String sizeType, String needBase64) {
        this.handler = nativeMethodHandler;
        this.clip = clip;
        this.callback = responseCallback;
        this.compressRate = compressRate;
        this.sizeType = sizeType;
        this.needBase64 = needBase64;
    }

    @Override
    public void onGranted(List<String> list) {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        intent.putExtra("return-data", true);
        ActivityLauncher.startActivity(this.handler.activity, new PickResultListener(this), Intent.createChooser(intent, "选择照片"), Integer.valueOf(4118));
    }

    /**
     * A denial sends no response to the callback.
     */
    @Override
    public void onDenied(List<String> list) {
    }
}
