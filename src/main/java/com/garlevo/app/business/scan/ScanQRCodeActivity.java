/*
 * Runs a camera barcode scanner screen whose decoded text is returned to the caller, routed as a
 * URL, or both. launchWithOptions asks for camera permission and starts the activity with two
 * flags, which onCreate reads back. The camera opens in onResume and closes in onPause. If the
 * preview surface already exists, startCamera opens the camera at once; otherwise it registers for
 * SurfaceHolder callbacks and the camera opens in surfaceCreated. onScanResult passes a Result to
 * handleResult, which beeps, vibrates and stores the text, then sets a result, finishes, or stops
 * scanning and routes the text.
 */
package com.garlevo.app.business.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.garlevo.app.core.base.BaseFragmentActivity;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener;
import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.util.ActivityLauncher;
import com.garlevo.app.util.TouchFeedbackUtils;
import com.garlevo.app.common.permission.PermissionHelper;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;
import com.garlevo.app.utility.zxing.CameraManager;
import com.garlevo.app.utility.zxing.CaptureActivityHandler;
import com.garlevo.app.utility.zxing.InactivityTimer;
import com.garlevo.app.utility.zxing.ViewfinderView;
import com.tianmao.hlcd.R;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.List;

public class ScanQRCodeActivity extends BaseFragmentActivity implements
        SurfaceHolder.Callback {

    /**
     * Overwritten by each handled scan and read by openTargetUrl. Until a scan is handled it stays
     * empty.
     */
    private String resultText = "";
    private CameraManager cameraManager;
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    protected boolean hasSurface;
    protected InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private SurfaceHolder surfaceHolder;
    /**
     * These defaults are the same values that launch() passes: no returned result, and the result
     * is handled here.
     */
    private boolean returnResult = false;
    private boolean needHandled = true;
    private View failedView;

    /**
     * Rewinding after each play makes the next start() in playBeepAndVibrate replay the beep from
     * the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer1) {
                    mediaPlayer1.pause();
                    mediaPlayer1.seekTo(0);
                }
            };


    @Override
    public void onLoginSuccessBySpecialUrl(@NonNull String successUrl) {
        openTargetUrl();
    }

    private void openTargetUrl() {
        Router.handleUrl(resultText, getSelfContext());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            hasSurface = false;
            // The close-scan event finishes this screen from wherever it is posted.
            registerEventBus("MODULE_COMMON_EVENT_ACTION_CLOSE_SCAN", (action, message) -> {
                finish();
            });

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_scan);
            viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
            surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view))
                    .getHolder();
            hasSurface = false;

            inactivityTimer = new InactivityTimer(this);

            playBeep = true;
            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The beep plays only in normal ringer mode. Because initBeep returns early when
            // playBeep is false, silent and vibrate modes never create the MediaPlayer. Vibration
            // stays on in every mode.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            initBeep();
            vibrate = true;

            Intent intent = getIntent();
            returnResult = intent.getBooleanExtra("isReturnResult", false);
            // Both flags fall back to false and true when the intent does not carry them.
            needHandled = intent.getBooleanExtra("isNeedHandled", true);

            initFailedView();
        } catch (OutOfMemoryError error) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }


    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    private void startCamera() {
        // A new CameraManager is built on every resume and handed to the viewfinder. Clearing
        // captureHandler makes initCamera2 create a fresh handler bound to this manager.
        cameraManager = new CameraManager(getApplication());
        getViewfinderView().setCameraManager(cameraManager);

        captureHandler = null;
        showViewfinder();
        // surfaceDestroyed resets hasSurface, so true means the surface survived the pause.
        // surfaceCreated will not fire again in that case, so the camera is opened directly.
        if (hasSurface) {
            initCamera2(getSurfaceHolder());
        } else {
            getSurfaceHolder().addCallback(this);
            getSurfaceHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        inactivityTimer.onResume();
    }

    private void showViewfinder() {
        getViewfinderView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }

        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initBeep() {
        // The guard keeps at most one player and skips setup when the beep is disabled.
        if (!playBeep || mediaPlayer != null) {
            return;
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        AssetFileDescriptor file = getResources().openRawResourceFd(
                R.raw.beep);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            // The descriptor is closed once setDataSource has been given it. On IOException the
            // player is dropped, and playBeepAndVibrate then skips the sound.
            file.close();
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer = null;
        }
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        LoggerTool.d("surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            LoggerTool
                    .d("*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first created surface opens the camera; a repeated callback while hasSurface is
        // true does nothing.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next startCamera or resumeScanning wait for surfaceCreated
        // instead of opening immediately.
        hasSurface = false;
    }

    public void releaseCamera() {
        // The capture handler is quit and cleared before the driver closes. Clearing it lets
        // initCamera2 build a new handler next time.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // Without a surface, the activity is still registered from startCamera. Removing the
        // callback keeps a later surfaceCreated from opening the camera while the activity is
        // paused.
        if (!hasSurface) {
            getSurfaceHolder().removeCallback(this);
        }
    }


    /**
     * Reuses the CameraManager that stopScanning closed and reopens it on the existing or the next
     * created surface. Unlike startCamera, it creates no new manager and does not touch the
     * inactivity timer.
     */
    public void resumeScanning() {
        getViewfinderView().setStopScan(false);
        if (hasSurface) {
            initCamera2(getSurfaceHolder());
        } else {
            getSurfaceHolder().addCallback(this);
            getSurfaceHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public void stopScanning() {
        // Same teardown as releaseCamera, but the inactivity timer keeps running and the
        // viewfinder is flagged as stopped.
        getViewfinderView().setStopScan(true);
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        cameraManager.closeDriver();
        if (!hasSurface) {
            getSurfaceHolder().removeCallback(this);
        }
    }

    private void initCamera2(SurfaceHolder surfaceHolder) {
        // A null holder is a hard precondition. surfaceCreated logs a null holder but still passes
        // it on, so the exception is thrown there.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // An already open driver returns early, so a late surface callback cannot open the camera
        // twice.
        if (getCameraManager().isOpen()) {
            LoggerTool
                    .d("initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            getCameraManager().openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, null, null,
                        null, getCameraManager());
            }
        } catch (IOException ioe) {
            LoggerTool.d(ioe.getMessage());

        } catch (RuntimeException e) {
            SnackBarUtil.alert(getSelfContext(), "相机不可用");
            LoggerTool.d("Unexpected error initializing camera", e);
        }
    }

    /**
     * 扫描成功后播放提示音并震动
     */
    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds on each handled result.
            vibrator.vibrate(200L);
        }
    }

    public static void launch(Activity activity, String targetPage) {
        launchWithOptions(activity, false, true, targetPage, null);
    }

    public static void launchWithOptions(Activity activity, boolean returnResult, boolean needHandled, String targetPage, ActivityResultListener listener) {
        // A null activity makes the call a no-op, with no permission prompt.
        if (activity == null) {
            return;
        }

        PermissionHelper.requestPermission(activity, null, new GrantListener() {
            @Override
            public void onGranted(List<String> successPermissions) {
                Intent intent = new Intent(activity, ScanQRCodeActivity.class);
                // target_page is added only when it is non-empty. This activity never reads it
                // back.
                if (!TextUtils.isEmpty(targetPage)) {
                    intent.putExtra("target_page", targetPage);
                }
                intent.putExtra("isReturnResult", returnResult);
                intent.putExtra("isNeedHandled", needHandled);
                ActivityLauncher.startActivity(activity, listener, intent, 3002);
            }

            @Override
            public void onDenied(List<String> failPermissions) {
            }
        }, true, new String[]{Manifest.permission.CAMERA});
    }

    public void onScanResult(Result result, Bitmap barcode, float scaleFactor) {
        handleResult(result);
    }


    private void handleResult(Result result) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        // Runs of spaces collapse to one, so "a   b" becomes "a b"; tabs and other whitespace are
        // kept.
        resultText = result.getText().replaceAll(" +", " ");
        // With returnResult set, RESULT_OK and the text are always set. If needHandled is false
        // the screen then finishes without routing; otherwise it goes on to route the text.
        // Without returnResult the text is only routed.
        if (returnResult) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("resultString", resultText);
            bundle.putString("resultType", "");// 保留字段
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
            if (!needHandled) {
                finish();
                return;
            }
        }
        LoggerTool.d("AnalyseResultStr:" + resultText + "BarCodeType:");
        routeResultUrl();
    }

    private void routeResultUrl() {
        // Scanning stops before routing so that no further decode reaches handleResult while the
        // router acts. The lambda given to Router routes resultText again through openTargetUrl
        // and returns true.
        stopScanning();
        Router.handleUrl(resultText, getSelfContext(), value -> {
            openTargetUrl();
            return true;
        });
    }

    private void initFailedView() {
        failedView = findViewById(R.id.rl_failed);
        TouchFeedbackUtils.attachTouchFeedback(failedView);
        failedView.setOnClickListener(view -> {
            // A tap counts only while the failure view is visible. It hides the view and restarts
            // scanning through resumeScanning.
            if (failedView.getVisibility() != View.VISIBLE) {
                return;
            }
            failedView.setVisibility(View.GONE);
            resumeScanning();
        });
    }
}
