/*
 * Adapts a MessageCallback to MessageHandler by passing msg.obj as EventParams when it is one, and
 * null otherwise. isAsync only reports the flag given at construction, which defaults to false.
 */
package com.garlevo.app.utility.manager.lib;

import android.os.Message;

/**
 * 消息处理类，用于将消息转换成回调接口进行消息处理
 */
public class CallbackMessageHandler implements MessageHandler {

    private MessageCallback callback = null;
    private boolean async = false;

    public CallbackMessageHandler(MessageCallback callback) {
        this.callback = callback;
    }

    public CallbackMessageHandler(MessageCallback callback, boolean async) {
        this.callback = callback;
        this.async = async;
    }

    @Override
    public boolean isAsync() {
        return this.async;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no callback the message is dropped silently.
        if (callback == null) {
            return;
        }

        // A null obj and an obj of another type both reach the callback with null params.
        if (msg.obj != null) {
            if (msg.obj instanceof EventParams) {
                callback.onMessage(msg, (EventParams) msg.obj);
            } else {
                callback.onMessage(msg, null);
            }
        } else {
            callback.onMessage(msg, null);
        }
    }
}
