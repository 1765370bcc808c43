/*
 * Weex image adapter that loads an image URL into an ImageView. setImage runs its checks on the
 * Weex UI thread, then sends base64 PNG data URLs to Base64ImageTask on a new thread, decodes
 * base64 GIF data URLs on a new thread before giving the bytes to Glide on the UI thread, and
 * passes other URLs to the shared ImageLoader with a disk cache choice by scheme.
 */
package com.garlevo.app.weex.adapter;

import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garlevo.app.AppContext;
import com.garlevo.app.utility.image.GlideHelper;
import com.garlevo.app.utility.image.ImageLoader;
import com.garlevo.app.utility.log.LoggerTool;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class ImageLoaderAdapter implements IWXImgLoaderAdapter {

    public ImageLoaderAdapter() {

    }

    @Override
    public void setImage(final String url, final ImageView view,
                         WXImageQuality quality, WXImageStrategy strategy) {
        WXSDKManager.getInstance().postOnUiThread(() -> {
                    if (view == null || view.getLayoutParams() == null) {
                        return;
                    }
                    // An empty URL clears the current image.
                    if (TextUtils.isEmpty(url)) {
                        view.setImageBitmap(null);
                        return;
                    }

                    // A width or height of zero or below, which includes MATCH_PARENT and
                    // WRAP_CONTENT, skips loading and leaves the view unchanged.
                    if (view.getLayoutParams().width <= 0
                            || view.getLayoutParams().height <= 0) {
                        return;
                    }

                    if (url.startsWith("data:image/png;base64,")) {
                        loadPng(url, view);
                        return;
                    }
                    if (url.startsWith("data:image/gif;base64,")) {
                        loadGif(url, view);
                        return;
                    }
                    try {
                        // Local files bypass the disk cache; other URLs cache both the source data
                        // and the transformed result.
                        if (url.startsWith("file://")) {
                            LoggerTool.d(url);
                            loadImage(url, view, RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE), strategy);
                        } else {
                            LoggerTool.d(url);
                            loadImage(url, view, RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL), strategy);
                        }
                    } catch (IllegalStateException e) {
                        // An IllegalStateException on the first attempt retries with only the
                        // transformed result cached; other exceptions are just logged.
                        loadImage(url, view, RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE), strategy);
                    } catch (Exception e) {
                        LoggerTool.d(e);
                    }

                }
                , 0);
    }

    private void loadImage(String url, ImageView view, RequestOptions options,
                           WXImageStrategy strategy) {
        // Decoding prefers ARGB_8888 whatever cache strategy was chosen.
        ImageLoader.getInstance().load(url, view, options.format(DecodeFormat.PREFER_ARGB_8888), null);
    }

    private void loadPng(final String url, final ImageView imageView) {
        Base64ImageTask imageTask = new Base64ImageTask(this, url, imageView);
        new Thread(imageTask).start();
    }

    /**
     * The base64 decode runs off the UI thread; Glide then gets the raw bytes on the UI thread
     * with transformations turned off. A decoding failure is printed and the view is left
     * unchanged.
     */
    private void loadGif(final String url, final ImageView imageView) {
        new Thread(() -> {
            try {
                byte[] bytes = Base64.decode(
                        url.replace("data:image/gif;base64,", ""),
                        Base64.NO_WRAP);
                WXSDKManager.getInstance().postOnUiThread(() -> {
                    RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .dontTransform(); // d() taken as dontTransform: a guess
                    GlideHelper.getRequests(AppContext.getContext()).load(bytes).apply(options).into(imageView);
                }, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

}
