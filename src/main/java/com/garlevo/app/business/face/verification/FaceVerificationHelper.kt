/*
 * Drives face verification: launching the detection, recognition, result and failure screens, and
 * the verify pipeline. verifyFace chains the bitmap save, pre-upload, file upload and a
 * /face/check call with the file ID. Each failing step is wrapped as a FaceVerificationException
 * with its own type, and startFailActivity uses it to choose a screen and message. Every screen
 * launcher copies the face type and continue-flag extras from the current activity, so these
 * values travel through the whole flow.
 */
package com.garlevo.app.business.face.verification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.garlevo.app.AppContext
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.face.FaceHelper
import com.garlevo.app.business.face.FaceLiveNessDetectActivity
import com.garlevo.app.business.face.FaceLiveNessRecognitionActivity
import com.garlevo.app.business.face.FaceVerificationActivity
import com.garlevo.app.business.face.FaceVerificationFailActivity
import com.garlevo.app.business.face.FaceVerificationStopActivity
import com.garlevo.app.core.control.SnackBarUtil
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.core.entity.FileInfo
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.init.network.EntityException
import com.garlevo.app.util.FileUploader
import com.garlevo.app.extensions.filterTrue
import com.garlevo.app.extensions.ioToMainThread
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.image.BitmapUtils
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.MaybeLoading

import io.reactivex.Single
import io.reactivex.SingleSource
import java.io.File

/**
 * 人脸核验相关的页面跳转，以及图片保存、上传与核验流程
 */
object FaceVerificationHelper {

    /**
     * The skip path sends no file, only the type with check_type=1. Errors are not wrapped, so
     * callers get the raw network error.
     */
    @JvmStatic
    fun checkFaceType(type: String): Single<Entity<User>> {
        // 以 check_type=1 提交人脸核验
        val checkFaceIntent = ApiClient.fetchEntity2("/face/check", User::class.java,
                mapOf("type" to type, "check_type" to "1")).ioToMainThread()
        return checkFaceIntent
    }

    /**
     * 启动FaceVerificationActivity，完成类型为成功
     */
    @JvmStatic
    fun startVerificationSuccess(context: Context) {
        val intent = Intent(context, FaceVerificationActivity::class.java)
        // FaceVerificationActivity.onNewIntent relays this value as its RESULT_OK data.
        intent.putExtra("INTENT_KEY_COMPLETE_TYPE", "COMPLETE_TYPE_SUCCESS")
        context.startActivity(intent)
    }

    /**
     * 启动FaceVerificationActivity，完成类型为跳过
     */
    @JvmStatic
    fun startVerificationSkip(context: Context) {
        val intent = Intent(context, FaceVerificationActivity::class.java)
        intent.putExtra("INTENT_KEY_COMPLETE_TYPE", "COMPLETE_TYPE_SKIP")
        context.startActivity(intent)
    }

    /**
     * 保存图片、预上传、上传文件后提交人脸核验，成功后保存用户信息
     */
    @JvmStatic
    fun verifyFace(faceType: String, bitmap: Bitmap): Single<Entity<User>> {
        // Each step runs only after the previous one succeeds, and the first error skips the rest.
        // doOnSuccess stores the user before the subscriber sees the result.
        return saveBitmap2(bitmap)
                .flatMap {
                    // 预上传文件
                    uploadImageFile(it)
                }
                .flatMap {
                    // 上传文件
                    uploadFileInfo(it)
                }
                .flatMap {
                    checkUploadedFace(faceType, it)

                }
                .doOnSuccess { entity ->
                    saveUserInfo(entity)
                }.subscribeOnIo()
    }

    /**
     * 将base64转换成Bitmap
     */
    @JvmStatic
    fun decodeBase64(base64:String):Single<Bitmap>{
        val observable = Single.create<Bitmap>{sink->
            val bitmap = BitmapUtils.decodeBase64(base64)
            if (bitmap == null) {
                // An undecodable string fails with the "生成图片失败" message.
                sink.onError(FaceVerificationException(FaceVerificationException.TYPE_CHOOSE_IMAGE_ERROR))
                // The early return keeps onSuccess from being called after the error.
                return@create
            }

            sink.onSuccess(bitmap)
        }
        return observable.subscribeOnIo()
    }


    /**
     * 将Bitmap保存到本地文件
     */
    @JvmStatic
    fun saveBitmap2(bitmap:Bitmap):Single<File>{
        val observable = Single.create<File> { sink ->
            // 保存到应用的外部缓存目录
            val bitmapFile = BitmapUtils.saveBitmap(bitmap, AppContext.getContext().externalCacheDir)
            if (bitmapFile == null) {
                sink.onError(FaceVerificationException(FaceVerificationException.TYPE_SAVE_IMAGE_ERROR))
                return@create
            }

            sink.onSuccess(bitmapFile)
        }
        return observable.subscribeOnIo()
    }

    /**
     * 预上传文件
     */
    private fun uploadImageFile(it: File): SingleSource<FileInfo> {

        // Any upload error is re-raised as TYPE_PRE_UPLOAD_ERROR with the original kept as the
        // cause. This lets the message and startFailActivity still inspect the EntityException
        // code.
        return FileUploader.uploadFilePre2(it).onErrorResumeNext {
            return@onErrorResumeNext toPreUploadError<FileInfo>(it)
        }
    }

    /**
     * 上传文件
     */
    private fun uploadFileInfo(it:FileInfo):SingleSource<FileInfo>{
        // Same wrapping as the pre-upload step, but as TYPE_UPLOAD_ERROR.
        return FileUploader.putFile(it).onErrorResumeNext {
            return@onErrorResumeNext toUploadError<FileInfo>(it)
        }
    }

    /**
     * 根据上传后的文件ID提交人脸核验
     */
    private fun checkUploadedFace(faceType: String, it: FileInfo): SingleSource<Entity<User>> {
        // putFile must have filled fileId. Otherwise `!!` throws inside flatMap, and RxJava
        // delivers a plain exception that startFailActivity treats as an ordinary failure.
        return checkFaceFile(faceType, it.fileId!!)
    }


    /**
     * 保存用户信息
     */
    private fun saveUserInfo(entity: Entity<User>){
        // Shared by verifyFace, which mirrors the skip path in AbsFaceVerificationFailActivity; a
        // null data leaves the stored user untouched.
        entity.data?.let {
            CoreUserManager.getInstance().setUser(it)
        }
    }


    /**
     * 预上传时的错误
     */
    private fun <T> toPreUploadError(e: Throwable): SingleSource<T> {
        return Single.error<T>(FaceVerificationException(FaceVerificationException.TYPE_PRE_UPLOAD_ERROR, e))
    }

    /**
     * 上传文件时的错误
     */
    private fun <T> toUploadError(e: Throwable): SingleSource<T> {
        return Single.error<T>(FaceVerificationException(FaceVerificationException.TYPE_UPLOAD_ERROR, e))
    }

    private fun <T> toValidationError(e: Throwable): SingleSource<T>{
        return Single.error<T>(FaceVerificationException(FaceVerificationException.TYPE_VALIDATION_ERROR, e))
    }



    /**
     * 根据上传成功的图片的服务器文件ID进行文件的分析操作
     */
    @JvmStatic
    private fun checkFaceFile(faceType: String, fileId:String): Single<Entity<User>> {
        // Unlike checkFaceType, this sends file_id instead of check_type. Its errors become
        // TYPE_VALIDATION_ERROR, so code -1 and code 100400 stay readable through the cause.
        val checkFaceIntent = ApiClient.fetchEntity2(
                "/face/check", User::class.java, mapOf(
                "type" to faceType,
                "file_id" to fileId))
                .ioToMainThread()
                .onErrorResumeNext {
                    return@onErrorResumeNext toValidationError<Entity<User>>(it)
                }
        return checkFaceIntent
    }


    /**
     * 启动FaceLiveNessRecognitionActivity
     */
    @JvmStatic
    fun startLivenessRecognition(activity: Activity) {
        // 开启人脸活体识别Activity
        val intent = Intent(activity, FaceLiveNessRecognitionActivity::class.java)
        // Forwarding both extras lets later screens keep the face type and the skip permission.
        intent.putExtra("INTENT_KEY_FACE_TYPE",
                activity.intent.getStringExtra("INTENT_KEY_FACE_TYPE"))

        intent.putExtra("INTENT_KEY_FAILURE_CONTINUES",
                activity.intent.getStringExtra("INTENT_KEY_FAILURE_CONTINUES"))

        activity.startActivity(intent)
    }

    /**
     * 开始FaceLiveNessDetectActivity
     */
    @JvmStatic
    fun startFaceDetection(activity: Activity) {
        // 初始化SDK
        FaceHelper.initSdk(activity)
                .filterTrue()
                .observeOnMain()
                .subscribe(object :MaybeLoading<Boolean>(activity, "正在启动人脸识别..."){
                    // A false from initSdk completes empty: end the loading dialog there too.
                    override fun onComplete() {
                        super.onComplete()
                        onFinish()
                    }

                    override fun onSuccess(result: Boolean) {
                        super.onSuccess(result)
                        LoggerTool.d("FaceLiveNess", "图像采集控件初始化成功")

                        // The detection screen gets the extras of whichever activity started it,
                        // either the entry screen or a failure screen on retry.
                        activity.startActivity(Intent(activity, FaceLiveNessDetectActivity::class.java).apply {
                            putExtra("INTENT_KEY_FACE_TYPE",
                                    activity.intent.getStringExtra("INTENT_KEY_FACE_TYPE"))
                            putExtra("INTENT_KEY_FAILURE_CONTINUES",
                                    activity.intent.getStringExtra("INTENT_KEY_FAILURE_CONTINUES"))
                        })
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        LoggerTool.d("FaceLiveNess", "图像采集控件初始化失败")
                        // Failure only shows a message; the caller stays open, so the user can try
                        // again.
                        SnackBarUtil.alertError(activity, "人脸识别启动失败")
                    }
                })
    }



    /**
     * 根据异常启动验证失败或验证中断页面
     */
    @JvmStatic
    fun startFailActivity(activity: Activity, e: Throwable) {
        // A failure that is not a FaceVerificationException, such as an unwrapped one from
        // checkFaceType, leaves this null. It always leads to the failure screen with the default
        // text.
        val faceException = e as? FaceVerificationException

        // 网络错误时进入验证中断页面，否则进入验证失败页面
        val faceVerificationIntent: Intent
        faceVerificationIntent =
                if ((faceException?.throwable as? EntityException)?.entity?.code == -1) {
                    Intent (activity, FaceVerificationStopActivity::class.java)
                }else {
                    Intent(activity, FaceVerificationFailActivity::class.java)
                }


        faceVerificationIntent.putExtra("INTENT_KEY_FACE_TYPE",
                activity.intent.getStringExtra("INTENT_KEY_FACE_TYPE"))

        faceVerificationIntent.putExtra("INTENT_KEY_FAILURE_CONTINUES",
                activity.intent.getStringExtra("INTENT_KEY_FAILURE_CONTINUES"))

        // 错误码为100400时，将服务端的描述作为失败提示
        ((faceException?.throwable as? EntityException)?.entity?.takeIf { it.code == 100400 }?.desc)?.let {
            faceVerificationIntent.putExtra("INTENT_KEY_FACE_FAIL_MESSAGE", it)
        }
        activity.startActivity(faceVerificationIntent)
    }
}
