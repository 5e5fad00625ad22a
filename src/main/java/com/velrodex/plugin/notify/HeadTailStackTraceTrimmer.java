/*
 * Cuts an over-long stack trace to exactly depth frames by keeping its top and bottom frames and
 * dropping the middle.
 */
package com.velrodex.plugin.notify;

class HeadTailStackTraceTrimmer implements StackTraceTrimmer {
    private final int depth;

    public HeadTailStackTraceTrimmer(int stackTraceSize) {
        this.depth = stackTraceSize;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= this.depth) {
            return stackTrace;
        }
        // Odd depths favour the head: depth 5 on a 12-frame trace keeps frames 0–2 and 10–11.
        int tailCount = this.depth / 2;
        int headCount = this.depth - tailCount;
        StackTraceElement[] elements = new StackTraceElement[this.depth];

        System.arraycopy(stackTrace, 0, elements, 0, headCount);
        System.arraycopy(stackTrace, stackTrace.length - tailCount, elements, headCount, tailCount);
        return elements;
    }
}
