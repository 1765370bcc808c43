/*
 * Decodes a base64 PNG data URL into a bitmap off the main thread and hands it to SetBitmapTask on
 * the Weex UI thread. ImageLoaderAdapter starts it on a new Thread; when decoding yields no
 * bitmap, the view keeps whatever it showed.
 */
package com.garlevo.app.weex.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.taobao.weex.WXSDKManager;

import java.io.ByteArrayInputStream;

class Base64ImageTask implements Runnable {

    final String data;
    /**
     * Read by SetBitmapTask, which sets the decoded bitmap on this view.
     */
    final ImageView imageView;

    Base64ImageTask(ImageLoaderAdapter imageLoaderAdapter, String data, ImageView imageView) {
        this.data = data;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // The data-URL prefix is stripped so only the base64 payload is decoded.
        byte[] bitmapArray = Base64.decode(
                data.replace("data:image/png;base64,", ""),
                Base64.NO_WRAP);
        ByteArrayInputStream is = new ByteArrayInputStream(bitmapArray);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        if (bitmap != null) {
            WXSDKManager.getInstance().postOnUiThread(new SetBitmapTask(this, bitmap), 0);
        }
    }

}
