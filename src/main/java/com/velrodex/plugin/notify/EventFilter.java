package com.velrodex.plugin.notify;

interface EventFilter {
   boolean isFiltered(RawEvent event);
}
