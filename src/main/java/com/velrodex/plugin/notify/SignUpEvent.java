package com.velrodex.plugin.notify;

/**
 * Helper for logging signups events.
 */
public class SignUpEvent extends BaseEvent<SignUpEvent> {

    static final String TYPE = Strings.decodeString("");
    static final String labelKey = Strings.decodeString("");
    static final String enabledKey = Strings.decodeString("");

    /**
     * Sets the label attribute.
     */
    public SignUpEvent setLabel(String label) {
        predefinedAttributes.put(labelKey, label);
        return this;
    }

    /**
     * Sets the enabled attribute.
     */
    public SignUpEvent setEnabled(boolean enabled) {
        predefinedAttributes.put(enabledKey, Boolean.toString(enabled));
        return this;
    }

    @Override
    String getType() {
        return TYPE;
    }
}
