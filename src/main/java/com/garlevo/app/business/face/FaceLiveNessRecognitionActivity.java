/*
 * Runs face verification on the image cached by the liveness step. onCreate reads the cached
 * Base64 string, then startRecognition decodes it to a bitmap and shows it with a progress view.
 * It then sends the bitmap for verification, along with a face type taken from the launching
 * Intent. Success opens the success screen, failure opens the fail screen with the error, and the
 * activity finishes in both cases.
 */
package com.garlevo.app.business.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garlevo.app.business.account.entity.User;
import com.garlevo.app.business.face.verification.FaceVerificationHelper;
import com.garlevo.app.core.base.BaseFragmentActivity;
import com.garlevo.app.core.entity.Entity;
import com.garlevo.app.utility.rx.SingleLife;
import com.tianmao.hlcd.R;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

/**
 * 人脸识别页面
 */
public class FaceLiveNessRecognitionActivity extends BaseFragmentActivity {
    private ImageView faceImageView;

    private String faceBase64;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_live_ness_recognition_layout);

        // Must run before startRecognition, which decodes faceBase64.
        loadCachedFace();
        startRecognition();
    }

    /**
     * 加载人脸照片
     */
    private void loadCachedFace() {
        faceBase64 = FaceHelper.getCachedFace();
    }

    /**
     * 开始人脸识别
     */
    private void startRecognition() {
        faceImageView = findViewById(R.id.iv_face_img);
        progressView = findViewById(R.id.iv_progress);

        //设置顶部栏外观
        immersionBar.transparentStatusBar();
        immersionBar.init();

        //关闭按钮
        findViewById(R.id.iv_close)
                .setOnClickListener(v -> {
                    finish();
                });

        FaceVerificationHelper.INSTANCE
                .decodeBase64(faceBase64)
                .doFinally((Action) FaceHelper::clearCache)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<Bitmap, SingleSource<Entity<User>>>) bitmap -> {
                    faceImageView.setImageBitmap(bitmap);
                    progressView.setVisibility(View.VISIBLE);

                    //进行人脸识别
                    return FaceVerificationHelper.INSTANCE
                            .verifyFace(getIntent().getStringExtra("INTENT_KEY_FACE_TYPE"), bitmap);
                })
                .subscribe(new SingleLife<Entity<User>>(getSelfContext()) {
                    @Override
                    public void onSuccess(@NonNull Entity<User> u) {
                        super.onSuccess(u);
                        FaceVerificationHelper.INSTANCE.startVerificationSuccess(getSelfContext());
                        finish();
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        super.onError(e);
                        // Passes the throwable on so the fail screen receives the cause.
                        FaceVerificationHelper.INSTANCE.startFailActivity(getSelfContext(), e);
                        finish();
                    }
                });
    }
}
