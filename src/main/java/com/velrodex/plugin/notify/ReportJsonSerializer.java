/*
 * Turns a RawEvent into a flat JSON object, copying every ReportInfo field plus the event's
 * timestamp, type, custom and predefined data, then encodes the text as bytes. serialize is the
 * Serializer entry point and casts its argument, toBytes encodes, and toJson builds the object. A
 * JSONException is rethrown as IOException so callers deal with a single failure type.
 */
package com.velrodex.plugin.notify;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes events to Json.
 */
class ReportJsonSerializer implements Serializer {
    static final String KEY_APP_ID = StringDecoder.decodeString("");
    static final String KEY_REPORT_ID = StringDecoder.decodeString("");
    static final String KEY_PLATFORM = StringDecoder.decodeString("");
    static final String KEY_OPT_OUT = StringDecoder.decodeString("");
    static final String KEY_DEVICE_ID = StringDecoder.decodeString("");
    static final String KEY_INSTALLER = StringDecoder.decodeString("");
    static final String KEY_OS_VERSION = StringDecoder.decodeString("");
    static final String KEY_DEVICE_MODEL = StringDecoder.decodeString("");
    static final String KEY_BUILD_VERSION = StringDecoder.decodeString("");
    static final String KEY_VERSION_NAME = StringDecoder.decodeString("");
    static final String KEY_TIMESTAMP = StringDecoder.decodeString("");
    static final String KEY_TYPE = StringDecoder.decodeString("");
    static final String KEY_CUSTOM_DATA = StringDecoder.decodeString("");
    static final String KEY_CUSTOM_TYPE = StringDecoder.decodeString("");
    static final String KEY_CUSTOM_ATTRIBUTES = StringDecoder.decodeString("");
    static final String KEY_PREDEFINED_TYPE = StringDecoder.decodeString("");
    static final String KEY_PREDEFINED_ATTRIBUTES = StringDecoder.decodeString("");

    @Override
    public byte[] serialize(Object object) throws IOException {
        // An argument that isn't a RawEvent throws ClassCastException here, not IOException.
        RawEvent event = (RawEvent) object;
        return toBytes(event);
    }

    public byte[] toBytes(RawEvent event) throws IOException {
        final JSONObject json = toJson(event);
        // The charset name is a decoded constant; a name the platform doesn't support makes
        // getBytes throw UnsupportedEncodingException, which is an IOException.
        return json.toString().getBytes(StringDecoder.decodeString(""));
    }

    /**
     * API 9 is targeted because the IOException constructor taking a cause, used below, exists
     * from that level.
     */
    @TargetApi(9)
    public JSONObject toJson(RawEvent event) throws IOException {
        try {
            final JSONObject json = new JSONObject();

            final ReportInfo info = event.metadata;
            // JSONObject.put with a null value removes the key, so null metadata fields are left
            // out of the output rather than written as null.
            json.put(KEY_APP_ID, info.appId);
            json.put(KEY_REPORT_ID, info.reportId);
            json.put(KEY_PLATFORM, info.platform);

            json.put(KEY_OPT_OUT, info.optedOut);
            json.put(KEY_DEVICE_ID, info.deviceId);
            json.put(KEY_INSTALLER, info.installerPackage);
            json.put(KEY_OS_VERSION, info.osVersion);
            json.put(KEY_DEVICE_MODEL, info.deviceModel);
            json.put(KEY_BUILD_VERSION, info.buildVersion);
            json.put(KEY_VERSION_NAME, info.versionName);

            json.put(KEY_TIMESTAMP, event.timestamp);
            // event.type is dereferenced directly, so a null type throws NullPointerException,
            // which the catch below does not turn into IOException.
            json.put(KEY_TYPE, event.type.toString());
            // Each map is wrapped in a new JSONObject only when non-null; an absent map simply
            // omits its key.
            if (event.customData != null) {
                json.put(KEY_CUSTOM_DATA, new JSONObject(event.customData));
            }

            // Put unconditionally; a null custom type just drops the key, as put removes null
            // mappings.
            json.put(KEY_CUSTOM_TYPE, event.customType);

            if (event.customAttributes != null) {
                json.put(KEY_CUSTOM_ATTRIBUTES, new JSONObject(event.customAttributes));
            }

            json.put(KEY_PREDEFINED_TYPE, event.predefinedType);

            if (event.predefinedAttributes != null) {
                json.put(KEY_PREDEFINED_ATTRIBUTES, new JSONObject(event.predefinedAttributes));
            }

            return json;
        } catch (JSONException e) {
            // Below API 9 the cause can't be attached, so only the message is kept.
            if (Build.VERSION.SDK_INT >= 9) {
                throw new IOException(e.getMessage(), e);
            } else {
                throw new IOException(e.getMessage());
            }
        }
    }
}
