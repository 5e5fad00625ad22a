package com.velrodex.plugin.notify;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Files of one queue: a working file the records are appended to (one a line), and a
 * directory of pending files it is moved into when rolled over.
 */
class FileStore {
    private final Context context;
    private final File workingFile;
    private final File pendingDirectory;

    public FileStore(Context context, File directory, String workingFileName,
                     String pendingDirectoryName) {
        this.context = context;
        this.workingFile = new File(directory, workingFileName);
        this.pendingDirectory = new File(directory, pendingDirectoryName);
    }

    /**
     * Appends one record and a line break to the working file.
     */
    public void add(byte[] record) throws IOException {
        final FileOutputStream out = new FileOutputStream(workingFile, true);
        try {
            out.write(record);
            out.write('\n');
        } finally {
            out.close();
        }
    }

    public boolean isWorkingFileEmpty() {
        return !workingFile.isFile() || workingFile.length() == 0;
    }

    /**
     * @return true if a record of the given size still fits in the working file.
     */
    public boolean canWorkingFileStore(int recordSize, int maxFileSize) {
        return isWorkingFileEmpty() || workingFile.length() + recordSize + 1 <= maxFileSize;
    }

    /**
     * Moves the working file into the pending directory under the given name.
     */
    public void rollOver(String pendingFileName) throws IOException {
        if (!pendingDirectory.isDirectory() && !pendingDirectory.mkdirs()) {
            throw new IOException(StringDecoder.decodeString("") + pendingDirectory);
        }
        final File target = new File(pendingDirectory, pendingFileName);
        if (!workingFile.renameTo(target)) {
            throw new IOException(StringDecoder.decodeString("") + target);
        }
        IoUtils.log(context, StringDecoder.decodeString("") + target);
    }

    /**
     * @return the pending files, oldest first.
     */
    public List<File> getPendingFiles() {
        final File[] files = pendingDirectory.listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        final List<File> pending = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile() && !file.equals(workingFile)) {
                pending.add(file);
            }
        }
        Collections.sort(pending, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        return pending;
    }

    public void deleteFiles(List<File> files) {
        for (File file : files) {
            if (!file.delete()) {
                IoUtils.log(context, StringDecoder.decodeString("") + file);
            }
        }
    }
}
