package com.velrodex.plugin.notify;

/**
 * Helper for logging Share events.
 */
public class ShareEvent extends BaseEvent<ShareEvent> {

    static final String TYPE = Strings.decodeString("");
    static final String nameKey = Strings.decodeString("");
    static final String valueKey = Strings.decodeString("");
    static final String enabledKey = Strings.decodeString("");

    /**
     * Sets the name attribute.
     */
    public ShareEvent setName(String name) {
        predefinedAttributes.put(nameKey, name);
        return this;
    }

    /**
     * Sets the numerical value attribute.
     */
    public ShareEvent setValue(Number number) {
        predefinedAttributes.putNumber(valueKey, number);
        return this;
    }

    /**
     * Sets the enabled attribute.
     */
    public ShareEvent setEnabled(boolean enabled) {
        predefinedAttributes.put(enabledKey, Strings.decodeString(enabled ? "" : ""));
        return this;
    }

    @Override
    String getType() {
        return TYPE;
    }
}
