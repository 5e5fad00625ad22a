package com.velrodex.plugin.notify;

import java.io.File;
import java.util.TreeSet;

/**
 * The report directories a native crash left in a directory, newest first.
 */
class NativeReportFiles {
    public final TreeSet<File> files;

    public NativeReportFiles(File directory) {
        this.files = new TreeSet<>(CrashReportManager.NEWEST_FIRST);
        File[] found = directory.listFiles();
        if (found != null) {
            for (File file : found) {
                if (file.isDirectory()) {
                    this.files.add(file);
                }
            }
        }
    }
}
