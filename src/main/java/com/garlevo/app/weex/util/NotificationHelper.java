/*
 * Keeps a static registry that links named observers to EventManager handlers and sends string
 * events through EventManager. The outer map is keyed by observer name, and each inner SparseArray
 * is keyed by eventName.hashCode(). addCallback builds a handler with createReceiver and stores it
 * in that slot. sendEvent puts the data under a fixed key in EventParams, sets the event id and
 * posts the params through dispatch. The handler reads the data back, parses it as JSON and passes
 * it to the ResponseCallback. Handlers stay registered until removeCallback or removeCallbacks
 * unregisters them, so an observer that goes away needs one of those calls.
 */
package com.garlevo.app.weex.util;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.json.JsonUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.manager.lib.EventManager;
import com.garlevo.app.utility.manager.lib.EventParams;
import com.garlevo.app.utility.manager.lib.MessageHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notification帮助类
 */
public class NotificationHelper {

    /**
     * The inner array is created lazily and removed again once emptied, so a present key normally
     * has at least one handler.
     */
    private static final Map<String, SparseArray<MessageHandler>> callbacks = new ConcurrentHashMap<>();

    /**
     * One handler is kept per observer and event pair. For example, calling this twice with
     * ("page1", "login") leaves only the second callback registered.
     */
    public static void addCallback(@NonNull String observeName, @NonNull String eventName, ResponseCallback callback) {
        SparseArray<MessageHandler> observers = callbacks.get(observeName);
        if (observers == null) {
            observers = new SparseArray<>();
            callbacks.put(observeName, observers);
        }

        // The replaced handler must be unregistered here, because after the put nothing references
        // it and it could never be removed.
        MessageHandler oldReceiver = observers.get(eventName.hashCode());
        if (oldReceiver != null) {
            oldReceiver = observers.get(eventName.hashCode());
            EventManager.getInstance().unregister(oldReceiver);
        }

        observers.put(eventName.hashCode(), createReceiver(eventName, callback));
    }

    /**
     * A null or empty name sends nothing. The data goes under the same fixed key that
     * createReceiver's handler reads.
     */
    public static void sendEvent(String name, @NonNull String data) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        EventParams params = EventParams.create("NotificationHelper.INTENT_EXTRA_DATA", data);
        params.setEventId(name);
        dispatch(params);
    }

    /**
     * With empty data, receivers skip parsing and get an empty map.
     */
    public static void sendEvent(String name) {
        sendEvent(name, "");
    }

    /**
     * 根据通知名称和所有者移除callback
     */
    public static void removeCallback(String observeName, @NonNull String eventName) {
        // Any exception while removing is logged and swallowed, so callers never see a failure.
        try {
            if (callbacks.isEmpty()) {
                return;
            }
            // An empty eventName ends the call, so this method never removes a whole observer;
            // removeCallbacks does that.
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            if (TextUtils.isEmpty(eventName) && TextUtils.isEmpty(observeName)) {
                return;
            }
            // With no observer name, the event is removed from every observer, and observers left
            // with no events are dropped through the iterator.
            if (TextUtils.isEmpty(observeName)) {
                Iterator<Map.Entry<String, SparseArray<MessageHandler>>> iterator = callbacks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, SparseArray<MessageHandler>> entry = iterator.next();
                    SparseArray<MessageHandler> observers = entry.getValue();
                    MessageHandler observer = observers.get(eventName.hashCode());

                    EventManager.getInstance().unregister(observer);
                    observers.remove(eventName.hashCode());
                    if (observers.size() == 0) {
                        iterator.remove();
                    }
                }
            } else {
                // With an observer name, only that observer's slot is cleared, and the observer is
                // dropped once its array is empty.
                SparseArray<MessageHandler> observers = callbacks.get(observeName);
                if (observers == null || observers.size() == 0) {
                    return;
                }
                MessageHandler messageHandler = observers.get(eventName.hashCode());
                EventManager.getInstance().unregister(messageHandler);
                observers.remove(eventName.hashCode());
                if (observers.size() == 0) {
                    callbacks.remove(observeName);
                }
            }
        } catch (Exception exp) {
            LoggerTool.e(exp.getMessage());
        }
    }

    /**
     * 根据通知所有者移除所有callbacks
     */
    public static void removeCallbacks(@NonNull String observer) {
        // A null or empty observer name does nothing.
        if (callbacks.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(observer)) {
            SparseArray<MessageHandler> observers = callbacks.get(observer);
            if (observers == null || observers.size() == 0) {
                return;
            }
            // Every handler of this observer is unregistered before the whole entry is removed, so
            // none stays live with EventManager.
            for (int i = 0; i < observers.size(); i++) {
                MessageHandler messageHandler = observers.valueAt(i);
                EventManager.getInstance().unregister(messageHandler);
            }
            callbacks.remove(observer);
        }
    }

    /**
     * Posts the given event to registered receivers.
     */
    private static void dispatch(EventParams params) {
        if (params == null) {
            return;
        }
        EventManager.getInstance().post(params);
    }

    /**
     * Serialises the map to JSON, for example {"id":7} becomes the string {"id":7}. An empty map
     * sends a null payload, which receivers treat as no data.
     */
    public static void sendNotificationWithData(String name, @NonNull Map data) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String payload = !data.isEmpty() ? JsonUtils.toJsonString(data) : null;
        sendEvent(name, payload);
    }

    /**
     * Registers a handler that passes the event data on to the callback.
     */
    private static MessageHandler createReceiver(String eventName, ResponseCallback callback) {
        // The handler is registered with the hash of the event name and the argument 0. It always
        // calls back with error null and a map that holds a "result" key only when data was
        // present.
        MessageHandler receiver = EventManager.getInstance().register(eventName.hashCode(), (message, eventParams) -> {
            Map<String, Object> dataMap = new HashMap<>();
            String data = (String) eventParams.get("NotificationHelper.INTENT_EXTRA_DATA");
            if (!TextUtils.isEmpty(data)) {
                // The data is parsed as generic JSON, so the callback gets whatever object
                // JsonUtils produces rather than the raw string.
                final Object dataObj = (!TextUtils.isEmpty(data)) ? JsonUtils.fromJson2(data, Object.class) : null;
                dataMap.put("result", dataObj);
            }
            LoggerTool.d(eventParams);
            callback.onResultKeepAlive(dataMap, null);
        }, 0);
        return receiver;
    }
}
