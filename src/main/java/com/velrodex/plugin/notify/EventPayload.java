package com.velrodex.plugin.notify;

import android.os.Bundle;

import org.json.JSONObject;

public class EventPayload {
   private final String name;
   private final Bundle params;

   EventPayload(String name, Bundle params) {
      this.name = name;
      this.params = params;
   }

   /**
    * Escapes quotes, back-slashes and control characters of the value, as in a JSON string.
    */
   static String escape(String value) {
      String quoted = JSONObject.quote(value);
      return quoted.substring(1, quoted.length() - 1);
   }

   public String getName() {
      return this.name;
   }

   public Bundle getParams() {
      return this.params;
   }
}
