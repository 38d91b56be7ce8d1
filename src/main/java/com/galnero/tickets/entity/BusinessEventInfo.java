/*
 * Holds an event's name, type and optional version, fixed at construction, plus public timing
 * fields filled from outside.
 */
package com.galnero.tickets.entity;

import java.util.Map;

/**
 * A tracked click: the event's name, its type and the app version it happened in.
 */
public class BusinessEventInfo {

    /**
     * Neither constructor sets id or the three times, so they stay 0 until a caller assigns them.
     */
    public long id;
    public long startTime;
    public long endTime;
    public long durationTime;

    private String eventName;
    private int type;
    private String version;
    private Map<String, String> map;

    public BusinessEventInfo(String eventName, int type) {
        // Leaves version null.
        this(eventName, type, null);
    }

    public BusinessEventInfo(String eventName, int type, String version) {
        this.eventName = eventName;
        this.type = type;
        this.version = version;
    }

    public String getEventName() {
        return eventName;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
