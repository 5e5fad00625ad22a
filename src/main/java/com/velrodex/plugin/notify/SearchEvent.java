package com.velrodex.plugin.notify;

/**
 * Helper for logging Search events.
 */
public class SearchEvent extends BaseEvent<SearchEvent> {

    static final String TYPE = Strings.decodeString("");
    static final String labelKey = Strings.decodeString("");

    /**
     * Sets the label attribute.
     */
    public SearchEvent setLabel(String label) {
        predefinedAttributes.put(labelKey, label);
        return this;
    }

    @Override
    String getType() {
        return TYPE;
    }
}
