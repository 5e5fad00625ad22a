/*
 * File-backed queue of RawEvents that names each pending file from a random UUID and the clock's
 * timestamp. Its pending-file count and file size limits come from the settings once setSettings
 * supplies them, and from FileQueue's defaults before that.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

import java.util.UUID;

/**
 * Responsible for sending events to the underlying
 * {@link com.velrodex.plugin.notify.FileQueue}. Also responsible for creating unique session
 * IDs.
 */
class ReportSession extends FileQueue<RawEvent> {

    /** Prefixes unique session IDs. */
    private static final String ID_PREFIX = StringDecoder.decodeString("");

    /** Suffixes unique session IDs. */
    private static final String ID_SUFFIX = StringDecoder.decodeString("");

    /**
     * Null until setSettings runs; the limit getters read it on every call, so new settings apply
     * at the next check.
     */
    private RequestOptions settings = null;

    ReportSession(Context context, ReportJsonSerializer serializer, Clock clock, FileStore fileStore) {
        super(context, serializer, clock, fileStore, 100);
    }

    @Override
    protected String createPendingFileName() {
        final UUID uuid = UUID.randomUUID();
        // A random UUID together with the timestamp keeps names distinct even for files created at
        // the same clock reading.
        return ID_PREFIX + StringDecoder.decodeString("") + uuid.toString() + StringDecoder.decodeString("")
                + clock.getTimestamp() + ID_SUFFIX;
    }

    @Override
    protected int getMaxPendingFiles() {
        // With no settings, or after setSettings(null), the base class limit applies.
        return settings == null ? super.getMaxPendingFiles() : settings.maxPendingFiles;
    }

    @Override
    protected int getMaxFileSize() {
        return settings == null ? super.getMaxFileSize() : settings.maxFileSize;
    }

    void setSettings(RequestOptions settings) {
        this.settings = settings;
    }
}
