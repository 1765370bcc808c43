/*
 * A HashMap of event data that also carries the event id. The static factories only build and fill
 * maps, and EventManager.post(String, EventParams) sets the id before dispatch.
 */
package com.garlevo.app.utility.manager.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件参数：事件id加上键值数据
 */
public class EventParams extends HashMap<String, Object> {

    /**
     * Held outside the map entries, so from and putAll do not copy it.
     */
    private String eventId;

    public static EventParams getInstance() {
        return new EventParams();
    }

    public static EventParams create(String key, Object value) {
        EventParams params = new EventParams();
        params.put(key, value);
        return params;
    }

    public static EventParams of(String key, Object value) {
        return create(key, value);
    }

    public static EventParams from(Map<String, ?> map) {
        EventParams params = new EventParams();
        // A null map gives empty params rather than an exception.
        if (map != null) params.putAll(map);
        return params;
    }

    public static EventParams fromMap(Map<String, ?> map) {
        return from(map);
    }

    /**
     * The id of the event these params were posted under.
     */
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
