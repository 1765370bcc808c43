/*
 * Extends the face SDK's liveness screen and reacts when capture ends. When a capture succeeds and
 * completes, FaceHelper picks and caches the best source image, then this screen opens the
 * recognition step and closes. The picked string is not used here, because the next screen reads
 * it back from the cache. On a detection timeout it pauses and offers a retry or a way back.
 */
package com.garlevo.app.business.face;

import android.app.Dialog;

import androidx.annotation.NonNull;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.garlevo.app.business.face.verification.FaceVerificationHelper;
import com.garlevo.app.util.dialog.DialogUtil;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.rx.ObserverLife;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

/**
 * 人脸活体采集页面
 */
public class FaceLiveNessDetectActivity extends FaceLivenessActivity {

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap, HashMap<String, ImageInfo> base64ImageSrcMap, int currentLiveness) {
        // The base class handles the result first, and mIsCompletion is read only after it
        // returns.
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLiveness);

        if (status == FaceStatusNewEnum.OK && this.mIsCompletion) {
            LoggerTool.d("FaceLiveNess", "人脸获取成功，发通知前置页");
            // Passes the source-image map, not the cropped one. onNext runs only after getBestFace
            // has written the cache, so the next screen finds the new image.
            FaceHelper.getBestFace(base64ImageSrcMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ObserverLife<String>(getSelfContext()) {
                        @Override
                        public void onNext(@NonNull String s) {
                            FaceVerificationHelper.INSTANCE.startLivenessRecognition(FaceLiveNessDetectActivity.this);
                            finish();
                        }
                    });
        } else if (status == FaceStatusNewEnum.DetectRemindCodeTimeout) {
            LoggerTool.d("FaceLiveNess", "人脸获取失败，前往失败页面");
            Dialog dialog = DialogUtil.createConfirmCancelDialog(getSelfContext(), "", "人脸采集超时",
                    "重新采集",
                    (v) -> {
                        // Calls onResume directly to restart capture in this same activity.
                        onResume();
                    },
                    "返回",
                    (v) -> {
                        finish();
                    },
                    null, null, null, false, false);

            if (dialog != null) {
                // Pauses detection before the dialog appears; when no dialog is created, neither
                // step runs.
                onPause();
                DialogUtil.showDialog(dialog);
            }
        }
    }

}
