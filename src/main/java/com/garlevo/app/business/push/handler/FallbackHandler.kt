package com.garlevo.app.business.push.handler

import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.extensions.RxUtils
import com.garlevo.app.utility.router.Router
import f.a.b
import f.a.r

/**
 * 兜底订单：
 */
class FallbackHandler : PushHandler {

    /**
     * Type code for pushes no other handler takes.
     */
    val type: String = "other"

    override fun isEnabled(): Boolean {
        // Returns false, unlike every other handler shown.
        return false
    }

    override fun handle(data: Map<String?, String?>?) {
        // Routes the "url" entry, not "linkUrl", and never consults checkStatus.
        RxUtils.runOnMain { openUrl(data, it) }
    }

    override fun checkStatus(data: Map<String?, String?>?): r<Boolean> {
        // Always reports the status as valid.
        return r.a<Boolean>(true)
    }

    private fun openUrl(data: Map<String?, String?>?, it: b) {
        Router.handleUrl(data?.get("url"), ActivityStackManager.instance.currentContext)
    }
}
