package com.velrodex.plugin.notify;

import java.io.File;
import java.util.Map;

/**
 * The files of one crash report, sent together and removed once sent.
 */
interface FileGroup {
    String getFileName();

    String getIdentifier();

    File getFile();

    File[] getFiles();

    Map<String, String> getMetadata();

    void remove();

    FileType getType();

    enum FileType {
        DEFAULT,
        DIRECTORY
    }
}
