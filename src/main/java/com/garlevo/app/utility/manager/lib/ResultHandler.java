package com.garlevo.app.utility.manager.lib;

import android.os.Message;

/**
 * 结果处理类
 */
public interface ResultHandler<T> {

    /**
     * 处理结果
     */
    T handle(Message message, EventParams params);

}
