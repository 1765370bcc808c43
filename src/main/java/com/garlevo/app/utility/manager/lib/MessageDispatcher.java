/*
 * register keeps one ResultHandler per message code. dispatch wraps the params in a Message and
 * returns the handler's result synchronously on the calling thread.
 */
package com.garlevo.app.utility.manager.lib;

import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 同步消息分发：按消息码找到登记的处理器并返回其结果
 */
public class MessageDispatcher {

    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    private final Map<Integer, ResultHandler<?>> handlers = new ConcurrentHashMap<>();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(int what, ResultHandler<?> handler) {
        // Registering again for the same code replaces the previous handler.
        handlers.put(what, handler);
    }

    /**
     * @return the handler's result, or null when no handler is registered for what
     */
    public Object dispatch(int what, EventParams params) {
        ResultHandler<?> handler = handlers.get(what);
        if (handler == null) return null;
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = params;
        return handler.handle(msg, params);
    }
}
