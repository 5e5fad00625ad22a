package com.velrodex.plugin.notify;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * A factory for creating an{@link ReportSession}.
 * 
 */
class StoreFactory {
    static final String DIR_NAME = StringDecoder.decodeString("");
    static final String FILE_NAME = StringDecoder.decodeString("");
    final Context context;
    final FileLocator fileProvider;

    public StoreFactory(
        Context context,
        FileLocator fileProvider
    ) {

        this.context = context;
        this.fileProvider = fileProvider;
    }

    /**
     * Creates an{@link ReportSession}. The current thread must not be the main thread.
     */
    public ReportSession createStore() throws IOException {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(StringDecoder.decodeString(""));
        }

        final ReportJsonSerializer serializer = new ReportJsonSerializer();
        final TimeSource timeProvider = new TimeSource();

        final File sessionsFileDir = fileProvider.getFilesDir();

        final FileStore fileStore = new FileStore(
            context,
            sessionsFileDir,
            FILE_NAME,
            DIR_NAME
        );

        return new ReportSession(
            context,
            serializer,
            timeProvider,
            fileStore
        );
    }
}
