/*
 * Runs on the Weex UI thread to put a bitmap decoded by Base64ImageTask into that task's
 * ImageView.
 */
package com.garlevo.app.weex.adapter;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {

    final Base64ImageTask task;
    final Bitmap bitmap;

    SetBitmapTask(Base64ImageTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.imageView.setImageBitmap(bitmap);
    }

}
