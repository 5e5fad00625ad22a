/*
 * Shortens a stack trace to at most maxDepth frames. Traces already within the limit pass through
 * unchanged. Otherwise the supplied trimmers run in order until one returns a result short enough,
 * and a head-and-tail trimmer of the same size cuts whatever is still too long.
 */
package com.velrodex.plugin.notify;

class ChainedStackTraceTrimmer implements StackTraceTrimmer {
    private final int maxDepth;
    private final StackTraceTrimmer[] trimmers;
    private final HeadTailStackTraceTrimmer fallbackTrimmer;

    public ChainedStackTraceTrimmer(int maxStackTraceSize, StackTraceTrimmer... trimmers) {
        this.maxDepth = maxStackTraceSize;
        this.trimmers = trimmers;
        this.fallbackTrimmer = new HeadTailStackTraceTrimmer(maxStackTraceSize);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= this.maxDepth) {
            return stackTrace;
        }
        StackTraceElement[] trimmedStackTrace = stackTrace;
        StackTraceTrimmer[] trimmerChain = this.trimmers;
        int count = trimmerChain.length;

        for (int i = 0; i < count; ++i) {
            StackTraceTrimmer trimmer = trimmerChain[i];
            if (trimmedStackTrace.length <= this.maxDepth) {
                break;
            }
            // Each trimmer receives the full input trace, and the check above ends the loop at the
            // first result that fits; an empty chain goes straight to the fallback.
            trimmedStackTrace = trimmer.trim(stackTrace);
        }

        if (trimmedStackTrace.length > this.maxDepth) {
            trimmedStackTrace = this.fallbackTrimmer.trim(trimmedStackTrace);
        }

        return trimmedStackTrace;
    }

}
