/*
 * Event builder whose setters each store one content attribute into the inherited
 * predefinedAttributes under its own fixed key and return this; getType supplies the event's type
 * string.
 */
package com.velrodex.plugin.notify;

/**
 * Subclass of {@link BaseEvent} carrying a content's id, name, type and category.
 */
public class ContentEventBuilder extends BaseEvent<ContentEventBuilder> {

    static final String TYPE = StringDecoder.decodeString("");

    static final String KEY_CONTENT_ID = StringDecoder.decodeString("");
    static final String KEY_CONTENT_NAME = StringDecoder.decodeString("");
    static final String KEY_CONTENT_TYPE = StringDecoder.decodeString("");
    static final String KEY_CONTENT_CATEGORY = StringDecoder.decodeString("");

    /**
     * Each setter returns the same builder, so calls chain, e.g. new
     * ContentEventBuilder().setContentId(id).setContentName(name).
     */
    public ContentEventBuilder setContentId(String contentIdentifier) {
        predefinedAttributes.put(KEY_CONTENT_ID, contentIdentifier);
        return this;
    }

    public ContentEventBuilder setContentName(String contentName) {
        predefinedAttributes.put(KEY_CONTENT_NAME, contentName);
        return this;
    }

    public ContentEventBuilder setContentType(String contentType) {
        predefinedAttributes.put(KEY_CONTENT_TYPE, contentType);
        return this;
    }

    public ContentEventBuilder setContentCategory(String category) {
        predefinedAttributes.put(KEY_CONTENT_CATEGORY, category);
        return this;
    }

    /**
     * The type string is a decoded constant fixed when the class loads.
     */
    @Override
    String getType() {
        return TYPE;
    }
}
