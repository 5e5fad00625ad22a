package com.velrodex.plugin.notify;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes records into the working file of a {@link FileStore}, rolls it over into a pending
 * file when it reaches its size limit or when asked, tells the {@link SessionListener} of
 * each rolled file, and keeps at most a limited count of pending files.
 *
 * @param <T> type of the records
 */
abstract class FileQueue<T> {
    static final int DEFAULT_MAX_FILE_SIZE = 8000;

    protected final Context context;
    protected final Serializer serializer;
    protected final Clock clock;
    protected final FileStore fileStore;
    private final int defaultMaxPendingFiles;
    private SessionListener listener;

    FileQueue(Context context, Serializer serializer, Clock clock, FileStore fileStore,
              int defaultMaxPendingFiles) {
        this.context = context;
        this.serializer = serializer;
        this.clock = clock;
        this.fileStore = fileStore;
        this.defaultMaxPendingFiles = defaultMaxPendingFiles;
    }

    /**
     * @return the name of the next pending file.
     */
    protected abstract String createPendingFileName();

    /**
     * @return the most pending files kept.
     */
    protected int getMaxPendingFiles() {
        return defaultMaxPendingFiles;
    }

    /**
     * @return the size in bytes at which the working file is rolled over.
     */
    protected int getMaxFileSize() {
        return DEFAULT_MAX_FILE_SIZE;
    }

    void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public void writeEvent(T event) throws IOException {
        final byte[] record = serializer.serialize(event);
        if (!fileStore.canWorkingFileStore(record.length, getMaxFileSize())) {
            IoUtils.log(context, StringDecoder.decodeString(""));
            rollFileOver();
        }
        fileStore.add(record);
    }

    /**
     * Rolls the working file over into a pending file if it holds any records, and tells
     * the listener.
     *
     * @return true if it held any.
     */
    public boolean rollFileOver() throws IOException {
        if (fileStore.isWorkingFileEmpty()) {
            return false;
        }
        final String pendingFileName = createPendingFileName();
        fileStore.rollOver(pendingFileName);
        IoUtils.log(context, StringDecoder.decodeString("") + pendingFileName);
        if (listener != null) {
            listener.onRolledOver(pendingFileName);
        }
        return true;
    }

    public List<File> getPendingFiles() {
        return fileStore.getPendingFiles();
    }

    public void deleteFiles(List<File> files) {
        fileStore.deleteFiles(files);
    }

    /**
     * Deletes the oldest pending files beyond the most kept.
     */
    public void deleteOldestPendingFiles() {
        final List<File> pending = fileStore.getPendingFiles();
        final int excess = pending.size() - getMaxPendingFiles();
        if (excess > 0) {
            IoUtils.log(context, StringDecoder.decodeString("") + excess);
            fileStore.deleteFiles(pending.subList(0, excess));
        }
    }

    /**
     * Rolls the records written so far over into a pending file, without telling the
     * listener, so that they are sent later.
     */
    public void closeActiveFile() {
        try {
            if (!fileStore.isWorkingFileEmpty()) {
                fileStore.rollOver(createPendingFileName());
            }
        } catch (IOException e) {
            IoUtils.logError(context, StringDecoder.decodeString(""), e);
        }
    }
}
