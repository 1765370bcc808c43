/*
 * Entry screen for face verification. Start is enabled only while the agreement checkbox is
 * ticked, and the link opens the configured agreement URL. Start asks for the camera permission
 * and then the storage permissions, and launches detection only when both are granted. When the
 * success or skip helper starts this activity again, onNewIntent returns the complete type to the
 * caller as RESULT_OK and closes the screen.
 */
package com.garlevo.app.business.face

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garlevo.app.AppConstants
import com.garlevo.app.business.face.verification.FaceVerificationHelper
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.databinding.ActivityFaceVerificationBinding
import com.garlevo.app.util.ViewUtils
import com.garlevo.app.extensions.filterTrue
import com.garlevo.app.common.permission.PermissionHelper
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.rx.ObserverLife

@HLActivityConfig(isImmersionBarEnabled = false)
class FaceVerificationActivity : BaseBindActivity<ActivityFaceVerificationBinding>() {


    override fun initView(savedInstanceState: Bundle?) {
        val faceType = intent.getStringExtra("INTENT_KEY_FACE_TYPE")
        // Only "0" and "1" are logged; any other value, or no extra, skips logging and the screen
        // behaves the same.
        when (faceType) {
            "0" -> LoggerTool.d("FaceLiveNess", "登录人脸识别")
            "1" -> LoggerTool.d("FaceLiveNess", "出车人脸识别")
        }

        titleBar.setTitle("人脸核验")
        binding.apply {
            cb.setOnCheckedChangeListener { _, isChecked ->
                ViewUtils.setViewEnabled(tvStart, isChecked)
            }
            tvAgreementLink.setOnClickListener {
                val config = WeexUrlConfigManager.getInstance().config
                // If the config has not been loaded, a null URL is passed to Router.
                Router.handleUrl(config?.faceUrl, selfContext)
            }

            tvStart.setOnClickListener {
                // 请求相机权限
                PermissionHelper.requestPermissionRx(selfContext, null,
                    "该服务需要相机、储存功能，请前往设置开启${AppConstants.appName}使用权限。",
                    arrayOf(Manifest.permission.CAMERA), true, null)
                    .filterTrue()
                    .flatMap {
                        // 相机权限通过后，继续申请存储权限
                        PermissionHelper.requestPermissionRx(selfContext, null,
                            "该服务需要相机、储存功能，请前往设置开启${AppConstants.appName}使用权限。",
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            true, null)
                    }
                    .filterTrue()
                    .subscribe(object :ObserverLife<Boolean>(selfContext){
                        // Reached only after both requests report true, so detection never starts
                        // without both permissions.
                        override fun onNext(t:Boolean){
                            LoggerTool.d("FaceLiveNess", "权限校验通过，开始打开图像采集")
                            FaceVerificationHelper.startFaceDetection(this@FaceVerificationActivity)
                        }
                    })
            }
        }
    }

    /**
     * FaceVerificationHelper.startVerificationSuccess and startVerificationSkip start this
     * activity with a complete type. Here that value is copied into the result, so the caller
     * learns the outcome. A null intent yields a null complete type.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 将检测信息传递给上一Activity回执
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("INTENT_KEY_COMPLETE_TYPE", intent?.getStringExtra("INTENT_KEY_COMPLETE_TYPE"))
        })
        finish()
    }
}
