package com.velrodex.plugin.notify;

import android.os.Bundle;

public interface EventSink {
   void logEvent(String name, Bundle params);

   void logEventWithOrigin(String origin, String name, Bundle params);
}
