package com.velrodex.plugin.notify;

import java.util.Map;

/**
 * Base builder class for Analytics events. This class extends
 * {@link ParamBuilder}, allowing for fluent construction of events.
 *
 * @param <T> Event builder type.
 * @see ShareEvent
 * @see ContentEvent
 * @see LevelEvent
 */
public abstract class BaseEvent<T extends BaseEvent> extends ParamBuilder<T> {

    /**
     * Event key-value param pairs. Package-private so that the instance can be
     * accessed inside subclasses.
     */
    final ParamMap predefinedAttributes = new ParamMap(validator);

    Map<String, Object> getPredefinedAttributes() {
        return predefinedAttributes.params;
    }

    abstract String getType();

    @Override
    public String toString() {
        return Strings.decodeString("") + getType() + "\"" + Strings.decodeString("") + predefinedAttributes
                + Strings.decodeString("") + params + Strings.decodeString("");
    }
}
