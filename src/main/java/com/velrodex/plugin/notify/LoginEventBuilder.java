/*
 * Event builder that records a login's method and outcome into the inherited predefinedAttributes,
 * with chained setters and a fixed type string.
 */
package com.velrodex.plugin.notify;

/**
 * Subclass of {@link BaseEvent} carrying a login's method and success.
 */
public class LoginEventBuilder extends BaseEvent<LoginEventBuilder> {

    static final String TYPE = StringDecoder.decodeString("");

    static final String KEY_METHOD = StringDecoder.decodeString("");
    static final String KEY_SUCCESS = StringDecoder.decodeString("");

    public LoginEventBuilder setMethod(String loginMethod) {
        predefinedAttributes.put(KEY_METHOD, loginMethod);
        return this;
    }

    /**
     * The boolean is stored as its text form, "true" or "false".
     */
    public LoginEventBuilder setSuccess(boolean success) {
        predefinedAttributes.put(KEY_SUCCESS, Boolean.toString(success));
        return this;
    }

    @Override
    String getType() {
        return TYPE;
    }
}
