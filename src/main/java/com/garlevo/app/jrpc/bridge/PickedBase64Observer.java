/*
 * Answers a pending chooseImage call once an album image has been cropped; PickResultListener sets
 * it up. onNext stores buildImageInfo's result, built with the GalleryPickCallback options, under
 * "value". onError stores {code:"0"} instead. Both send a success-shaped response built from the
 * map passed in.
 */
package com.garlevo.app.jrpc.bridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.utility.rx.ObserverLife;

import java.util.HashMap;
import java.util.Map;

class PickedBase64Observer extends ObserverLife<String> {
    final PickResultListener listener;
    final Map result;

    PickedBase64Observer(PickResultListener pickResultListener, Context context, Map map) {
        super(context);
        this.listener = pickResultListener;
        this.result = map;
    }

    @Override
    public void onNext(String path) {
        this.result.put("value", this.listener.galleryCallback.handler.buildImageInfo(path, this.listener.galleryCallback.compressRate, this.listener.galleryCallback.sizeType, this.listener.galleryCallback.needBase64));
        this.listener.galleryCallback.callback.onResult(ResponseBuilder.successWithMap(this.result), null);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        HashMap hashMap = new HashMap();
        hashMap.put("code", "0");
        this.result.put("value", hashMap);
        this.listener.galleryCallback.callback.onResult(ResponseBuilder.successWithMap(this.result), null);
    }
}
