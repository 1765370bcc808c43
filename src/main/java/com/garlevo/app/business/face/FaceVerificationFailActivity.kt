/*
 * Failure screen titled "验证不通过" that shows the server message passed by startFailActivity, or else
 * a default hint about moving slowly.
 */
package com.garlevo.app.business.face

class FaceVerificationFailActivity : AbsFaceVerificationFailActivity() {

    override val description: String
        get() = intent.getStringExtra("INTENT_KEY_FACE_FAIL_MESSAGE") ?: "请按照手机的提示做出相应动作，动作不要过快"

    override val titleText: String
        get() = "验证不通过"

}
