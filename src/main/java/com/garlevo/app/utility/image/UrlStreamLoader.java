/*
 * Glide ModelLoader for GlideUrl models. The Factory builds a fresh loader, and each load is
 * fetched by Glide's HttpUrlFetcher with a fixed timeout, producing an InputStream.
 */
package com.garlevo.app.utility.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * 网络图片加载：以较长的超时读取图片地址的数据流
 */
public class UrlStreamLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Milliseconds, passed to HttpUrlFetcher as its timeout.
     */
    private static final int TIMEOUT_MS = 15000;

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The model also serves as the cache key, so the same URL maps to the same cached data.
        return new LoadData<>(model, new HttpUrlFetcher(model, TIMEOUT_MS));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Accepts every GlideUrl, so this loader takes any URL it is registered for.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UrlStreamLoader();
        }

        /**
         * Nothing to release, since a loader holds only the timeout constant.
         */
        @Override
        public void teardown() {
        }
    }
}
