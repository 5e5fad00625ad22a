package com.velrodex.plugin.notify;

import android.os.Bundle;

public class EventPayload {
   private final String name;
   private final Bundle params;

   EventPayload(String name, Bundle params) {
      this.name = name;
      this.params = params;
   }

   public String getName() {
      return this.name;
   }

   public Bundle getParams() {
      return this.params;
   }
}
