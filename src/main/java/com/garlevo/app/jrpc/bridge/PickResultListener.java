/*
 * Handles the result of the gallery picker launched by GalleryPickCallback. A failed result or a
 * missing intent replies success-shaped with "value" {code:"0"}. With clip set, the picked URI is
 * cropped and PickedBase64Observer builds the info on the io scheduler. Otherwise the URI is
 * copied to a local file and loadImageInfoAsync builds the info and replies.
 */
package com.garlevo.app.jrpc.bridge;

import android.content.Intent;

import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.jrpc.response.ResponseBuilder;
import com.garlevo.app.util.MediaUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

class PickResultListener implements ActivityResultListener {
    final GalleryPickCallback galleryCallback;

    PickResultListener(GalleryPickCallback galleryPickCallback) {
        this.galleryCallback = galleryPickCallback;
    }

    @Override
    public void onActivityResult(boolean success, Intent intent, int requestCode) {
        Map<String, Object> hashMap = new HashMap<>();
        if (!success || intent == null) {
            Map hashMap2 = new HashMap();
            hashMap2.put("code", "0");
            hashMap.put("value", hashMap2);
            this.galleryCallback.callback.onResult(ResponseBuilder.successWithMap(hashMap), null);
            return;
        }
        GalleryPickCallback galleryPickCallback = this.galleryCallback;
        if (galleryPickCallback.clip) {
            // The crop output path is observed on the io scheduler, so buildImageInfo in
            // PickedBase64Observer runs off the main thread.
            MediaUtil.cropImage(galleryPickCallback.handler.activity, intent.getData()).observeOn(Schedulers.io()).subscribe(new PickedBase64Observer(this, this.galleryCallback.handler.activity, hashMap));
        } else {
            NativeMethodHandler nativeMethodHandler = galleryPickCallback.handler;
            // The content URI is copied to a file first because buildImageInfo and its compression
            // work on file paths.
            String copyUriToFile = MediaUtil.copyUriToFile(intent.getData());
            GalleryPickCallback galleryPickCallback2 = this.galleryCallback;
            nativeMethodHandler.loadImageInfoAsync(copyUriToFile, galleryPickCallback2.compressRate, galleryPickCallback2.sizeType, galleryPickCallback2.needBase64, galleryPickCallback2.callback);
        }
    }
}
