package com.velrodex.plugin.notify;

/**
 * Helper for logging Level completion events.
 */
public class LevelEvent extends BaseEvent<LevelEvent> {

    static final String TYPE = Strings.decodeString("");
    static final String groupKey = Strings.decodeString("");
    static final String modeKey = Strings.decodeString("");
    static final String choiceKey = Strings.decodeString("");
    static final String levelIdKey = Strings.decodeString("");

    /**
     * Sets the group attribute.
     */
    public LevelEvent setGroup(String group) {
        predefinedAttributes.put(groupKey, group);
        return this;
    }

    /**
     * Sets the mode attribute.
     */
    public LevelEvent setMode(String mode) {
        predefinedAttributes.put(modeKey, mode);
        return this;
    }

    /**
     * Sets the choice attribute.
     */
    public LevelEvent setChoice(String choice) {
        predefinedAttributes.put(choiceKey, choice);
        return this;
    }

    /**
     * Stores the level under the event type key.
     */
    public LevelEvent setLevel(int level) {
        predefinedAttributes.putNumber(TYPE, level);
        return this;
    }

    @Override
    String getType() {
        return TYPE;
    }
}
