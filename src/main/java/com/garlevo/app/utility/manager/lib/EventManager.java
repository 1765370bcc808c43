/*
 * register files a handler under the integer code of an event id. post looks up the list for the
 * posted params' id and delivers a fresh Message to each handler in registration order. Handlers
 * whose isAsync is true run on the posting thread; the others run inline when posting from the
 * main thread and are posted to the main looper otherwise. subscribe adds an unregister scheduled
 * on the main handler.
 */
package com.garlevo.app.utility.manager.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用内事件总线：处理器按事件id的hashCode登记，事件以Message（obj为EventParams）送达。
 * 优先级0的处理器在主线程收到消息，其余在发送线程收到。
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final Map<Integer, List<MessageHandler>> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventManager getInstance() {
        return INSTANCE;
    }

    private static int codeOf(String eventId) {
        // A null id maps to code 0. Ids are matched only by hashCode, so distinct ids with equal
        // hash codes reach the same handlers.
        return eventId == null ? 0 : eventId.hashCode();
    }

    public MessageHandler register(int code, MessageCallback callback, int priority) {
        // Any nonzero priority marks the handler async; its value has no other effect here.
        MessageHandler handler = new CallbackMessageHandler(callback, priority != 0);
        List<MessageHandler> list = handlers.get(code);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            handlers.put(code, list);
        }
        // The same callback registered twice gets two handlers and is called twice per post.
        list.add(handler);
        return handler;
    }

    public MessageHandler register(String eventId, MessageCallback callback, int priority) {
        return register(codeOf(eventId), callback, priority);
    }

    public MessageHandler register(String eventId, MessageCallback callback) {
        return register(eventId, callback, 0);
    }

    /**
     * A timeOut above 0 (ms) ends the subscription after that time.
     */
    public MessageHandler subscribe(String eventId, MessageCallback callback, int timeOut) {
        final MessageHandler handler = register(eventId, callback, 0);
        // The timeout runs on the main looper, so a timeOut of 5000 unregisters the handler about
        // five seconds later. A timeOut of 0 or less keeps it until unregister is called.
        if (timeOut > 0) mainHandler.postDelayed(() -> unregister(handler), timeOut);
        return handler;
    }

    public void unregister(MessageHandler handler) {
        if (handler == null) return;
        // Scans every code's list because the handler does not record its code; lists that become
        // empty stay in the map.
        for (List<MessageHandler> list : handlers.values()) list.remove(handler);
    }

    public void unsubscribe(MessageHandler handler) {
        unregister(handler);
    }

    public void post(EventParams params) {
        if (params == null) return;
        int code = codeOf(params.getEventId());
        List<MessageHandler> list = handlers.get(code);
        if (list == null) return;
        // Iterates a snapshot of the list, so handlers added or removed during delivery do not
        // affect this post.
        for (MessageHandler handler : list) {
            // Each handler gets its own Message, because a posted Message may be read later on the
            // main thread.
            final Message msg = Message.obtain();
            msg.what = code;
            msg.obj = params;
            if (handler.isAsync() || Looper.myLooper() == Looper.getMainLooper()) {
                handler.handleMessage(msg);
            } else {
                // A deferred delivery still runs after a later unregister, since the handler was
                // captured when the delivery was posted.
                mainHandler.post(() -> handler.handleMessage(msg));
            }
        }
    }

    public void post(String eventId, EventParams params) {
        // The id is written into the params and overwrites any earlier id, so a params object
        // reused for two events carries the last id.
        EventParams p = params == null ? new EventParams() : params;
        p.setEventId(eventId);
        post(p);
    }

    public void post(String eventId) {
        post(eventId, null);
    }

    public void postEvent(String eventId) {
        post(eventId);
    }

    public void sendEvent(String eventId, EventParams params) {
        post(eventId, params);
    }

    public void send(String eventId, EventParams params) {
        post(eventId, params);
    }
}
