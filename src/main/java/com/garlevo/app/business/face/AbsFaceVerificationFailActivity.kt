/*
 * Shared screen shown when a face check fails or is interrupted; subclasses supply only the title
 * and description. The skip button appears only when the "INTENT_KEY_FAILURE_CONTINUES" extra is
 * "1". Skip submits a face-type-only check, stores the returned user, then starts
 * FaceVerificationActivity with the skip complete type and closes this screen. Retry restarts
 * detection from this screen, which copies its extras forward, and closes it.
 */
package com.garlevo.app.business.face

import android.os.Bundle
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.face.verification.FaceVerificationHelper
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.HBTitleBar
import com.garlevo.app.core.control.SnackBarUtil
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.databinding.ActivityFaceVerificationFailBinding
import com.garlevo.app.util.ViewUtils
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.SingleLoading

/**
 * 人脸验证失败常用界面，如，人脸验证失败，人脸验证中断
 */

@HLActivityConfig(isImmersionBarEnabled = false)
abstract class AbsFaceVerificationFailActivity : BaseBindActivity<ActivityFaceVerificationFailBinding>() {

    /**
     * Read once in initView, so a subclass may derive it from the intent, as
     * FaceVerificationFailActivity does.
     */
    abstract val titleText:String

    abstract val description:String

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.setBackStyle(HBTitleBar.BACK_STYLE_CLOSE)
        binding.apply {
            // 设置标题
            tvTitle.text = titleText
            tvDesc.text = description
            // 仅当允许失败后继续时显示跳过
            ViewUtils.setViewsVisible(
                intent.getStringExtra("INTENT_KEY_FAILURE_CONTINUES")
                        == "1", tvSkip, spaceRight)
            tvSkip.setOnClickListener {
                LoggerTool.d("FaceLiveNess", "点击跳过")
                // The face type must be present on this screen's intent, or `!!` throws before any
                // request; FaceVerificationHelper.startFailActivity copies it from the detection
                // screen.
                val faceType = intent.getStringExtra("INTENT_KEY_FACE_TYPE")!!
                FaceVerificationHelper.checkFaceType(faceType)
                    .subscribe(object :SingleLoading<Entity<User>>(this@AbsFaceVerificationFailActivity, "正在跳过人脸识别"){
                        override fun onSuccess(result: Entity<User>) {
                            super.onSuccess(result)
                            result.data?.let {
                                // A response without data leaves the stored user unchanged, but
                                // skip still proceeds.
                                CoreUserManager.getInstance().setUser(it)
                            }
                            // This carries COMPLETE_TYPE_SKIP, which
                            // FaceVerificationActivity.onNewIntent hands back to its caller as the
                            // result.
                            FaceVerificationHelper.startVerificationSkip(selfContext)
                            finish()
                        }

                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            SnackBarUtil.alert(selfContext, throwable.message)
                        }
                    })
            }
            tvRetry.setOnClickListener {
                LoggerTool.d("FaceLiveNess", "点击重试")
                // Passing this activity makes detection read the face type and continue flag from
                // this screen's own intent.
                FaceVerificationHelper.startFaceDetection(selfContext)
                finish()
            }
        }
    }

}
