/*
 * Catch-all handler that is always enabled, always reports a valid status, and on the main thread
 * routes the payload's url entry through Router from the top page.
 */
package com.garlevo.app.business.push.handler

import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.extensions.RxUtils
import com.garlevo.app.utility.router.Router
import io.reactivex.CompletableEmitter
import io.reactivex.Single

/**
 * 兜底订单：
 */
class FallbackHandler : PushHandler {

    val type: String = "other"

    override fun isEnabled(): Boolean {
        return true
    }

    override fun handle(data: Map<String?, String?>?) {
        RxUtils.runOnMain { openUrl(data, it) }
    }

    override fun checkStatus(data: Map<String?, String?>?): Single<Boolean> {
        return Single.just(true)
    }

    private fun openUrl(data: Map<String?, String?>?, it: CompletableEmitter) {
        // A null map or a missing url entry hands Router a null url.
        Router.handleUrl(data?.get("url"), ActivityStackManager.getInstance().getCurrentContext())
    }
}
