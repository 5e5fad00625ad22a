package com.velrodex.plugin.notify;

/**
 * A throwable's class, message, trimmed stack trace and cause chain, as written into a report.
 */
class TrimmedThrowable {
    public final String localizedMessage;
    public final String className;
    public final StackTraceElement[] stacktrace;
    public final TrimmedThrowable cause;

    public TrimmedThrowable(Throwable ex, StackTraceTrimmer trimmer) {
        this.localizedMessage = ex.getLocalizedMessage();
        this.className = ex.getClass().getName();
        this.stacktrace = trimmer.trim(ex.getStackTrace());
        Throwable exCause = ex.getCause();
        this.cause = (exCause != null && exCause != ex) ? new TrimmedThrowable(exCause, trimmer) : null;
    }
}
