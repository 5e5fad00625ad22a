package com.velrodex.plugin.notify;

public class TagEvent extends BaseEvent<TagEvent> {

    static final String TYPE = Strings.decodeString("");
    static final String tagKey = Strings.decodeString("");

    /**
     * Sets the tag attribute.
     */
    public TagEvent setTag(String value) {
        predefinedAttributes.put(tagKey, value);
        return this;
    }

    @Override
    String getType() {
        return TYPE;
    }
}
