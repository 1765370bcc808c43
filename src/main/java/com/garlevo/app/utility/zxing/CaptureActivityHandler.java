/*
 * Drives barcode scanning between the main thread and a separate decode thread. The constructor
 * builds the ZXing decode hints, starts the decode thread and the camera preview, and asks for the
 * first frame. The camera hands each frame's bytes to decodeHandler, which decodes it and posts
 * DECODE_SUCCEEDED or DECODE_FAILED back to this main-thread handler. A failure requests one more
 * frame, but only while previewing is true; success clears previewing and passes the result to the
 * activity. quitSynchronously stops that loop and drops any decode replies still queued.
 */
package com.garlevo.app.utility.zxing;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.garlevo.app.business.scan.ScanQRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan loop: asks the camera for one preview frame at a time, decodes it on a background
 * thread and hands the first barcode found to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * DECODE goes to the decode thread with the frame bytes in obj and the width and height in
     * arg1 and arg2; the other two codes come back to this handler.
     */
    private static final int DECODE = 1, DECODE_SUCCEEDED = 2, DECODE_FAILED = 3;

    private final ScanQRCodeActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean previewing;

    public CaptureActivityHandler(ScanQRCodeActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) hints.putAll(baseHints);
        // An empty format collection is treated like null, so the reader keeps its default set of
        // formats.
        if (decodeFormats != null && !decodeFormats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        ViewfinderView viewfinderView = activity.getViewfinderView();
        if (viewfinderView != null) {
            // This callback runs on the decode thread while a frame is being decoded, which is why
            // addPossibleResultPoint takes a lock and uses postInvalidate.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, (ResultPointCallback) viewfinderView::addPossibleResultPoint);
        }
        reader.setHints(hints);
        // The thread must be started first, because getLooper on a HandlerThread that has not
        // started returns null.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
                    // Runs on the decode thread; the outer handler's message carries the result
                    // back to the main thread, or null on a failure.
                    CaptureActivityHandler.this.obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
                }
            }
        };
        cameraManager.startPreview();
        previewing = true;
        requestFrame();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            // previewing is cleared before handing over, so a DECODE_FAILED still queued behind
            // this message cannot request another frame.
            previewing = false;
            activity.onScanResult((Result) message.obj, null, 1f);
        } else if (message.what == DECODE_FAILED && previewing) {
            requestFrame();
        }
    }

    public void quitSynchronously() {
        // Cleared first, as on success, so a failure handled during shutdown asks for no further
        // frame.
        previewing = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress to end; the two removeMessages calls
            // then drop any reply it already posted.
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void requestFrame() {
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    private Result decode(byte[] data, int width, int height) {
        // The luminance source reads the first width × height bytes as the Y plane, so shorter or
        // missing data counts as no result. For example, 640×480 needs at least 307200 bytes.
        if (data == null || data.length < width * height) return null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset in finally clears the reader's state after every attempt, found or not, before
            // the next frame reuses the reader.
            reader.reset();
        }
    }
}
