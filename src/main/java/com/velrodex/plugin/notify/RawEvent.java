package com.velrodex.plugin.notify;

import android.app.Activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One event as it is stored: the static metadata of the app and device, the time it was
 * recorded, its type and its attributes. Built through {@link Outcome}, which is created on
 * the calling thread and turned into the event once the metadata is known.
 */
final class RawEvent {
    static final String ACTIVITY_KEY = StringDecoder.decodeString("");
    static final String INSTALLED_AT_KEY = StringDecoder.decodeString("");
    static final String EXCEPTION_NAME_KEY = StringDecoder.decodeString("");
    static final String EXCEPTION_VALUE_KEY = StringDecoder.decodeString("");

    public final ReportInfo metadata;
    public final long timestamp;
    public final EventType type;
    /** Details of the event's type (activity name, install time, crash marker). */
    public final Map<String, String> customData;
    public final String customType;
    public final Map<String, Object> customAttributes;
    public final String predefinedType;
    public final Map<String, Object> predefinedAttributes;

    private String stringRepresentation;

    static Outcome fromEscaped(EscapedString event) {
        return new Outcome(EventType.CUSTOM)
                .customType(event.getEscapedValue())
                .customAttributes(event.getParams());
    }

    static Outcome fromBaseEvent(BaseEvent<?> event) {
        return new Outcome(EventType.PREDEFINED)
                .predefinedType(event.getType())
                .predefinedAttributes(event.getPredefinedAttributes())
                .customAttributes(event.getParams());
    }

    static Outcome fromCrash(String key, String value) {
        final Map<String, String> details = new HashMap<String, String>();
        details.put(EXCEPTION_NAME_KEY, key);
        details.put(EXCEPTION_VALUE_KEY, value);
        return new Outcome(EventType.CRASH).customData(details);
    }

    static Outcome fromInstall(long installedAt) {
        final Map<String, String> details =
                Collections.singletonMap(INSTALLED_AT_KEY, String.valueOf(installedAt));
        return new Outcome(EventType.INSTALL).customData(details);
    }

    static Outcome fromActivity(EventType type, Activity activity) {
        final Map<String, String> details =
                Collections.singletonMap(ACTIVITY_KEY, activity.getClass().getName());
        return new Outcome(type).customData(details);
    }

    private RawEvent(ReportInfo metadata, long timestamp, EventType type,
                     Map<String, String> customData, String customType,
                     Map<String, Object> customAttributes, String predefinedType,
                     Map<String, Object> predefinedAttributes) {
        this.metadata = metadata;
        this.timestamp = timestamp;
        this.type = type;
        this.customData = customData;
        this.customType = customType;
        this.customAttributes = customAttributes;
        this.predefinedType = predefinedType;
        this.predefinedAttributes = predefinedAttributes;
    }

    @Override
    public String toString() {
        if (stringRepresentation == null) {
            stringRepresentation = StringDecoder.decodeString("") + timestamp
                    + StringDecoder.decodeString("") + type
                    + StringDecoder.decodeString("") + customData
                    + StringDecoder.decodeString("") + customType
                    + StringDecoder.decodeString("") + customAttributes
                    + StringDecoder.decodeString("") + predefinedType
                    + StringDecoder.decodeString("") + predefinedAttributes
                    + StringDecoder.decodeString("") + metadata;
        }
        return stringRepresentation;
    }

    /**
     * Builder of a {@link RawEvent}: records the time of the call, and creates the event
     * with the metadata given to {@link #create(ReportInfo)}.
     */
    static class Outcome {
        final EventType type;
        final long timestamp;

        Map<String, String> customData = null;
        String customType = null;
        Map<String, Object> customAttributes = null;
        String predefinedType = null;
        Map<String, Object> predefinedAttributes = null;

        public Outcome(EventType type) {
            this.type = type;
            this.timestamp = System.currentTimeMillis();
        }

        public Outcome customData(Map<String, String> customData) {
            this.customData = customData;
            return this;
        }

        public Outcome customType(String customType) {
            this.customType = customType;
            return this;
        }

        public Outcome customAttributes(Map<String, Object> customAttributes) {
            this.customAttributes = customAttributes;
            return this;
        }

        public Outcome predefinedType(String predefinedType) {
            this.predefinedType = predefinedType;
            return this;
        }

        public Outcome predefinedAttributes(Map<String, Object> predefinedAttributes) {
            this.predefinedAttributes = predefinedAttributes;
            return this;
        }

        public RawEvent create(ReportInfo metadata) {
            return new RawEvent(metadata, timestamp, type, customData, customType,
                    customAttributes, predefinedType, predefinedAttributes);
        }
    }

    enum EventType {
        START, RESUME, PAUSE, STOP, CRASH, INSTALL, CUSTOM, PREDEFINED
    }
}
