package com.velrodex.plugin.notify;

import android.content.Context;

class EventForwarder {
   private final Context context;
   private EventSink cachedSink;
   private final EventBundleFactory payloadFactory;

   public EventForwarder(Context context) {
      this(context, new EventBundleFactory());
   }

   public EventForwarder(Context context, EventBundleFactory payloadFactory) {
      this.context = context;
      this.payloadFactory = payloadFactory;
   }

   public EventSink getSink() {
      if(this.cachedSink == null) {
         this.cachedSink = ReflectiveEventSink.create(this.context);
      }

      return this.cachedSink;
   }

   public void forwardEvent(RawEvent event) {
      EventSink sink = this.getSink();
      if(sink == null) {
         PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString(""));
      } else {
         EventPayload payload = this.payloadFactory.buildPayload(event);
         if(payload == null) {
            PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") + event);
         } else {
            sink.logEvent(payload.getName(), payload.getParams());
            if(StringDecoder.decodeString("").equals(event.predefinedType)) {
               sink.logEvent(StringDecoder.decodeString(""), payload.getParams());
            }

         }
      }
   }
}
