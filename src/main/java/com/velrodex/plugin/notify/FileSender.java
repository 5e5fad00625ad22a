package com.velrodex.plugin.notify;

import java.io.File;
import java.util.List;

/**
 * Sends files to the server.
 */
interface FileSender {
    /**
     * @return true if the files were sent, else false.
     */
    boolean sendFiles(List<File> files);
}
