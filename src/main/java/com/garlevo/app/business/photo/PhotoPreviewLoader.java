/*
 * Image loader given to the zoom-preview library: each preview image is loaded by its path into
 * the given ImageView through the app's ImageLoader, with null as the last argument.
 */
package com.garlevo.app.business.photo;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garlevo.app.utility.image.ImageLoader;
import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * GPreview的图片加载器：预览页的图片经由ImageLoader（Glide）加载
 */
public class PhotoPreviewLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment context, String path, ImageView imageView) {
        ImageLoader.getInstance().load(path, imageView, null);
    }
}
