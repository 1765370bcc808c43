/*
 * Draws the scanner overlay above the camera preview. onDraw asks the CameraManager for the
 * framing rectangle, shades the four bands around it and outlines it. The outline is white, or
 * grey once scanning is stopped. It then plots the collected result points, scaled from preview to
 * view coordinates. addPossibleResultPoint keeps the latest points in a list that it shares with
 * onDraw under a lock. Nothing is drawn until setCameraManager has been called.
 */
package com.garlevo.app.utility.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of the camera preview: darkens all but the aiming square, outlines it, and marks the
 * points the decoder found in the latest frames.
 */
public final class ViewfinderView extends View {
    private static final int MAX_POINTS = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> points = new ArrayList<>();
    private CameraManager cameraManager;
    private boolean stopScan;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setStopScan(boolean stopScan) {
        this.stopScan = stopScan;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (points) {
            points.add(point);
            // A bounded window: the 21st point evicts the oldest, so at most MAX_POINTS are kept
            // and drawn.
            if (points.size() > MAX_POINTS) points.remove(0);
        }
        // postInvalidate rather than invalidate, because points arrive from the decode thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) return;
        int width = getWidth(), height = getHeight();
        Rect frame = cameraManager.getFramingRect(width, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // The top, left, right and bottom bands cover everything outside frame without overlapping
        // it or each other.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(stopScan ? Color.GRAY : Color.WHITE);
        canvas.drawRect(frame, paint);
        Point preview = cameraManager.getPreviewSize();
        // Points are drawn only while scanning and once the preview size is known.
        if (stopScan || preview == null) return;
        // The whole preview frame is decoded and shown over the whole view; portrait turns it by 90 degrees.
        boolean portrait = cameraManager.isPortrait();
        float scaleX = (float) width / (portrait ? preview.y : preview.x);
        float scaleY = (float) height / (portrait ? preview.x : preview.y);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        synchronized (points) {
            for (ResultPoint p : points) {
                // In portrait, preview point (x, y) maps to view point (preview.y − y, x), a 90°
                // turn. With a 640×480 preview on a view 360 wide, scaleX = 360/480 = 0.75, so a
                // point at (100, 80) lands at x = (480 − 80) × 0.75 = 300.
                float x = portrait ? preview.y - p.getY() : p.getX();
                float y = portrait ? p.getX() : p.getY();
                canvas.drawCircle(x * scaleX, y * scaleY, 6f, paint);
            }
        }
    }
}
