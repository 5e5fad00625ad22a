package com.velrodex.plugin.notify;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Caps the number of files in a directory; files sorted first by the comparator are deleted first.
 */
final class FileTrimmer {

    private FileTrimmer() {
    }

    // Returns the number of files kept.
    static int capFiles(File directory, int maxCount, Comparator<File> sortOrder) {
        return capFilesMatching(directory, null, maxCount, sortOrder);
    }

    // Returns the number of matching files kept.
    static int capFilesMatching(File directory, FilenameFilter filter, int maxCount,
                                Comparator<File> sortOrder) {
        File[] files = directory.listFiles(filter);
        if (files == null) {
            return 0;
        }
        int keep = Math.max(maxCount, 0);
        if (files.length <= keep) {
            return files.length;
        }
        Arrays.sort(files, sortOrder);
        int kept = files.length;
        for (int i = 0; i < files.length - keep; i++) {
            if (files[i].delete()) {
                kept--;
            }
        }
        return kept;
    }
}
