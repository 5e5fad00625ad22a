package com.velrodex.plugin.notify;

import java.util.HashSet;
import java.util.Set;

/**
 * Filters out events of tracked types that are not in the sample set.
 */
class SamplingFilter implements EventFilter {

    static final Set<RawEvent.EventType> TRACKED_TYPES =
            new HashSet<RawEvent.EventType>() {{
                add(RawEvent.EventType.START);
                add(RawEvent.EventType.RESUME);
                add(RawEvent.EventType.PAUSE);
                add(RawEvent.EventType.STOP);
            }};

    final int samplingModulus;

    public SamplingFilter(int samplingModulus) {
        this.samplingModulus = samplingModulus;
    }

    @Override
    public boolean isFiltered(RawEvent event) {
        boolean isSampledType = TRACKED_TYPES.contains(event.type)
                && event.metadata.deviceId == null;
        boolean notInSample =
                Math.abs((event.metadata.platform.hashCode() % samplingModulus)) != 0;

        return isSampledType
                && notInSample;
    }
}
