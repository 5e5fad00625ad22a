package com.velrodex.plugin.notify;

public class CustomEventBuilder extends BaseEvent<CustomEventBuilder> {
   static final String CONTENT_ID_KEY;
   static final String CONTENT_NAME_KEY;
   static final String CONTENT_TYPE_KEY;
   static final String TYPE;

   static {
      TYPE = StringDecoder.decodeString("");
      CONTENT_NAME_KEY = StringDecoder.decodeString("");
      CONTENT_ID_KEY = StringDecoder.decodeString("");
      CONTENT_TYPE_KEY = StringDecoder.decodeString("");
   }

   public CustomEventBuilder setContentName(String contentName) {
      this.predefinedAttributes.put(CONTENT_NAME_KEY, contentName);
      return this;
   }

   public CustomEventBuilder setContentId(String contentId) {
      this.predefinedAttributes.put(CONTENT_ID_KEY, contentId);
      return this;
   }

   public CustomEventBuilder setContentType(String contentType) {
      this.predefinedAttributes.put(CONTENT_TYPE_KEY, contentType);
      return this;
   }

   @Override
   String getType() {
      return TYPE;
   }
}
