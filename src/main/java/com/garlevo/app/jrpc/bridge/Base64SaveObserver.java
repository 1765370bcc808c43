/*
 * Answers a pending chooseImage call once a camera photo has been cropped. PickedImageCallback
 * subscribes it to the crop stream. onNext builds the image info from the cropped path with that
 * callback's options and puts it under "value" in the shared map. onError puts {code:"0"} there
 * instead. Both send a success-shaped response, so the page learns of failure only from that inner
 * code.
 */
package com.garlevo.app.jrpc.bridge;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.utility.rx.ObserverLife;

import java.util.HashMap;
import java.util.Map;

class Base64SaveObserver extends ObserverLife<String> {
    final PickedImageCallback pickedCallback;
    final Map result;

    Base64SaveObserver(PickedImageCallback pickedImageCallback, Context context, Map map) {
        super(context);
        this.pickedCallback = pickedImageCallback;
        this.result = map;
    }

    @Override
    public void onNext(String path) {
        // PickedImageCallback observes the crop on the io scheduler, so this compression and
        // decoding run off the main thread.
        this.result.put("value", this.pickedCallback.handler.buildImageInfo(path, this.pickedCallback.compressRate, this.pickedCallback.sizeType, this.pickedCallback.needBase64));
        this.pickedCallback.callback.onResult(ResponseBuilder.successWithMap(this.result), null);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        super.onError(e);
        HashMap hashMap = new HashMap();
        hashMap.put("code", "0");
        this.result.put("value", hashMap);
        this.pickedCallback.callback.onResult(ResponseBuilder.successWithMap(this.result), null);
    }
}
