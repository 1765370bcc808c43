/*
 * Receives the outcome of a camera capture started by pickFromCamera and carries that request's
 * options. Failure replies success-shaped with "value" {code:"0"}. On success, clip sends the
 * captured path through cropImage to Base64SaveObserver on the io scheduler; otherwise
 * loadImageInfoAsync compresses the image, builds its info and replies.
 */
package com.garlevo.app.jrpc.bridge;

import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.MediaUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

class PickedImageCallback implements MediaUtil.ResultCallback {
    final NativeMethodHandler handler;
    final ResponseCallback callback;
    final boolean clip;
    final float compressRate;
    final String sizeType;
    final String needBase64;

    PickedImageCallback(NativeMethodHandler nativeMethodHandler, ResponseCallback responseCallback, boolean clip, float compressRate, String sizeType, String needBase64) {
        this.handler = nativeMethodHandler;
        this.callback = responseCallback;
        this.clip = clip;
        this.compressRate = compressRate;
        this.sizeType = sizeType;
        this.needBase64 = needBase64;
    }

    @Override
    public void onFailure() {
        Map<String, Object> hashMap = new HashMap<>();
        Map hashMap2 = new HashMap();
        hashMap2.put("code", "0");
        hashMap.put("value", hashMap2);
        this.callback.onResult(ResponseBuilder.successWithMap(hashMap), null);
    }

    @Override
    public void onSuccess(String path) {
        // Without a callback, the captured image is neither cropped nor processed.
        if (this.callback != null) {
            HashMap hashMap = new HashMap();
            if (this.clip) {
                NativeMethodHandler nativeMethodHandler = this.handler;
                // The file path is turned into a Uri for the crop. The cropped path then reaches
                // Base64SaveObserver.onNext, which fills this map.
                MediaUtil.cropImage(nativeMethodHandler.activity, MediaUtil.toUri(nativeMethodHandler.activity, path)).observeOn(Schedulers.io()).subscribe(new Base64SaveObserver(this, this.handler.activity, hashMap));
            } else {
                this.handler.loadImageInfoAsync(path, this.compressRate, this.sizeType, this.needBase64, this.callback);
            }
        }
    }
}
