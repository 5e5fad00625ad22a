package com.velrodex.plugin.notify;

import java.util.HashMap;
import java.util.Map;

/**
 * Collapses recursion: a run of frames repeating itself is kept at most maxRepetitions times.
 */
class SimpleStackTraceTrimmer implements StackTraceTrimmer {
    private final int maxRepetitions;

    public SimpleStackTraceTrimmer(int maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        Map<StackTraceElement, Integer> lastSeen = new HashMap<>();
        StackTraceElement[] buffer = new StackTraceElement[stackTrace.length];
        int size = 0;
        int i = 0;
        while (i < stackTrace.length) {
            StackTraceElement element = stackTrace[i];
            Integer previous = lastSeen.get(element);
            int period = previous == null ? 0 : i - previous;
            if (period > 0 && repeats(stackTrace, previous, i, period)) {
                int repetitions = 1;
                int end = i;
                while (repeats(stackTrace, previous, end, period)) {
                    repetitions++;
                    end += period;
                }
                int kept = Math.min(repetitions, maxRepetitions) - 1;
                System.arraycopy(stackTrace, i, buffer, size, kept * period);
                size += kept * period;
                i = end;
            } else {
                buffer[size++] = element;
                lastSeen.put(element, i);
                i++;
            }
        }
        StackTraceElement[] trimmed = new StackTraceElement[size];
        System.arraycopy(buffer, 0, trimmed, 0, size);
        return trimmed;
    }

    // Whether the frames at offset repeat the run of length period that starts at start.
    private static boolean repeats(StackTraceElement[] stackTrace, int start, int offset, int period) {
        if (offset + period > stackTrace.length) {
            return false;
        }
        for (int k = 0; k < period; k++) {
            if (!stackTrace[start + k].equals(stackTrace[offset + k])) {
                return false;
            }
        }
        return true;
    }
}
