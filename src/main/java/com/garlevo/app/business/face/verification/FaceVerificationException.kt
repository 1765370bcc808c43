/*
 * Failure tied to a step of the verification pipeline, with an optional cause. Its message is
 * computed once in the constructor from the step type and the cause. startFailActivity later reads
 * the cause again to choose the screen and the prompt.
 */
package com.garlevo.app.business.face.verification

import com.garlevo.app.init.network.EntityException

class FaceVerificationException(private val type: Int, val throwable: Throwable? = null) :
    NullPointerException(message(type, throwable)) {

    companion object {
        // 生成图片错误
        const val TYPE_CHOOSE_IMAGE_ERROR = 1

        // 保存图片错误
        const val TYPE_SAVE_IMAGE_ERROR = 2

        // 预上传错误
        const val TYPE_PRE_UPLOAD_ERROR = 3

        // 上传错误
        const val TYPE_UPLOAD_ERROR = 4
        const val TYPE_VALIDATION_ERROR = 5

        private fun message(type: Int, error: Throwable?): String {
            // A cause that is an EntityException with code -1 overrides every type with "网络错误".
            // For example, type 4 with such a cause still reads as a network error.
            return if ((error as? EntityException)?.entity?.code == -1) {
                "网络错误"
            } else when (type) {
                TYPE_CHOOSE_IMAGE_ERROR -> "生成图片失败"
                TYPE_SAVE_IMAGE_ERROR -> "保存图片失败"
                // Upload and validation types prefer the cause's own message. For example, type 4
                // with a cause message "x" gives "x", and with no cause it gives "上传文件失败".
                TYPE_PRE_UPLOAD_ERROR -> error?.message ?: "预上传失败"
                TYPE_UPLOAD_ERROR -> error?.message ?: "上传文件失败"
                TYPE_VALIDATION_ERROR -> error?.message ?: "检验失败"
                else -> "其他错误"
            }
        }
    }
}
