/*
 * Interruption screen with a fixed title and a hint to keep the network up and stay in the app.
 */
package com.garlevo.app.business.face

class FaceVerificationStopActivity : AbsFaceVerificationFailActivity() {

    override val description: String
        get() = "核验中保持网络通畅，中途请勿退出APP"

    override val titleText: String
        get() = "验证中断，请重新核验"

}
