/*
 * Receives a Message with its EventParams, or with null when none is attached.
 */
package com.garlevo.app.utility.manager.lib;

import android.os.Message;

/**
 * 消息回调接口
 */
public interface MessageCallback {

    void onMessage(Message message, EventParams params);

}
