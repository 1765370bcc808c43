/*
 * Receives the outcome of an image load: on failure a GlideException, which may be null, with the
 * requested model; on success the decoded resource with the target view, which may be null, and
 * the model.
 */
package com.garlevo.app.utility.image;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

/**
 * 图片加载结果回调；R（Bitmap、GifDrawable、File或Drawable）决定ImageLoader请求的资源类型
 */
public interface ImageLoadCallback<T, R> {

    void onLoadFailed(@Nullable GlideException e, T model);

    void onResourceReady(R resource, @Nullable ImageView view, T model);
}
