package com.garlevo.app.utility.manager.lib;

import android.os.Message;

/**
 * 消息处理类
 */
public interface MessageHandler {

    /**
     * 是否异步处理
     */
    boolean isAsync();

    /**
     * 处理消息
     *
     * @param msg 消息
     */
    void handleMessage(Message msg);
}
