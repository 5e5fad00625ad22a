package com.velrodex.plugin.notify;

/**
 * Helper for logging Contents events.
 */
public class ContentEvent extends BaseEvent<ContentEvent> {

    static final String TYPE = Strings.decodeString("");
    static final String titleKey = Strings.decodeString("");

    /**
     * Sets the title attribute.
     */
    public ContentEvent setTitle(String title) {
        predefinedAttributes.put(titleKey, title);
        return this;
    }

    @Override
    String getType() {
        return TYPE;
    }
}
