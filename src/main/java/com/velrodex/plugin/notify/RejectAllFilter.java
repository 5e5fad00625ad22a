package com.velrodex.plugin.notify;

/**
 * Filter that does not filter out any event.
 */
class RejectAllFilter implements EventFilter {

    @Override
    public boolean isFiltered(RawEvent event) {
        return false;
    }
}
