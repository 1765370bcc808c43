package com.garlevo.app.business.push.handler

import io.reactivex.Single

/**
 * 推送消息处理
 */
interface PushHandler {

    /**
     * 校验消息是否可处理
     */
    fun isEnabled(): Boolean

    /**
     * 处理推送业务
     */
    fun handle(data: Map<String?, String?>?)

    /**
     * 校验业务状态有效性
     */
    fun checkStatus(data: Map<String?, String?>?) : Single<Boolean>
}
