/*
 * Configures Glide for the whole app: Glide picks up this module through the @GlideModule
 * annotation, and manifest module parsing is turned off. applyOptions sets a 20 MB LRU memory
 * cache and a 10 MB LRU bitmap pool. It also sets a 50 MB disk cache in a glideCache folder of the
 * internal cache, built from AppContext rather than the passed context. registerComponents
 * replaces the loader for GlideUrl models with UrlStreamLoader.Factory, so network URLs load
 * through it.
 */
package com.garlevo.app.utility.image;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.garlevo.app.AppContext;

import java.io.InputStream;

/**
 * 设置 Glide 全局属性
 */
@GlideModule
public class GlobalGlideModule extends AppGlideModule {


    @Override
    public boolean isManifestParsingEnabled() {
        //清单解析,避免添加相同的模块两次
        return false;
    }

    @Override
    public void applyOptions(@NonNull final Context context, @NonNull GlideBuilder builder) {
        //设置内存缓存
        int memoryCacheSize = 20 * 1024 * 1024;
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        //设置 Bitmap 池
        int bitmapPoolSize = 10 * 1024 * 1024;
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(bitmapPoolSize));
        //设置磁盘缓存为50 MB大小
        int diskCacheSize = 50 * 1024 * 1024;
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(AppContext.getContext(), "glideCache", diskCacheSize));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull final Registry registry) {
        //替换网络图片的加载方式
        registry.replace(GlideUrl.class, InputStream.class, new UrlStreamLoader.Factory());
    }
}
