package com.garlevo.app.utility.zxing;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera onto the scan page's surface and hands single preview frames to a decoder.
 */
public class CameraManager {
    private final Context context;
    private Camera camera;
    private Point previewSize;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera c = Camera.open();
            if (c == null) throw new IOException("Camera.open() failed");
            camera = c;
        }
        camera.setPreviewDisplay(holder);
        // The sensor is mounted landscape; a portrait page turns the preview upright.
        if (isPortrait()) camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with arg1/arg2 its width/height and obj its NV21 bytes.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            final Point size = previewSize;
            camera.setOneShotPreviewCallback((data, cam) -> handler.obtainMessage(what, size.x, size.y, data).sendToTarget());
        }
    }

    /** Preview frame size in camera (landscape) pixels, or null before openDriver. */
    public synchronized Point getPreviewSize() {
        return previewSize;
    }

    public boolean isPortrait() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels > metrics.widthPixels;
    }

    /** The square to aim at: 5/8 of the shorter side of a width x height view, centred. */
    public Rect getFramingRect(int width, int height) {
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
