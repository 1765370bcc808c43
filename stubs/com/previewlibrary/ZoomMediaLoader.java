// Stand-in for GPreview's image loader hook (com.previewlibrary.ZoomMediaLoader): the app sets the loader the pages use.
package com.previewlibrary;

import com.previewlibrary.loader.IZoomMediaLoader;

public class ZoomMediaLoader {
    private static final ZoomMediaLoader INSTANCE = new ZoomMediaLoader();
    private IZoomMediaLoader mLoader;

    public static ZoomMediaLoader getInstance() { return INSTANCE; }

    public void init(IZoomMediaLoader loader) { mLoader = loader; }

    public IZoomMediaLoader getLoader() { return mLoader; }
}
