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
        int appendCount = this.depth / 2;
        int head = this.depth - appendCount;
        StackTraceElement[] elements = new StackTraceElement[this.depth];

        System.arraycopy(stackTrace, 0, elements, 0, head);
        System.arraycopy(stackTrace, stackTrace.length - appendCount, elements, head, appendCount);
        return elements;
    }
}
