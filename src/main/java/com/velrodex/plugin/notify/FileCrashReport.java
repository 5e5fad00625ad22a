/*
 * Treats one directory as a crash report. Its name is the identifier and its direct entries are
 * the files. remove deletes each entry and then the directory itself, logging each path.
 */
package com.velrodex.plugin.notify;

import java.io.File;
import java.util.Map;

class FileCrashReport implements FileGroup {
    private final File directory;

    public FileCrashReport(File directory) {
        this.directory = directory;
    }

    @Override
    public void remove() {
        for (File file : getFiles()) {
            PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString("") + file.getPath());
            file.delete();
        }

        PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString("") + this.directory);
        // File.delete removes a directory only when it is empty, and the results are ignored, so a
        // subdirectory with contents or any failed delete leaves the directory in place without
        // error.
        this.directory.delete();
    }

    @Override
    public String getIdentifier() {
        return this.directory.getName();
    }

    @Override
    public File[] getFiles() {
        return this.directory.listFiles();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public Map<String, String> getMetadata() {
        return null;
    }

    @Override
    public FileGroup.FileType getType() {
        // The single-file accessors return null, so getFiles is the only source of content.
        return FileGroup.FileType.DIRECTORY;
    }

    @Override
    public String getFileName() {
        return null;
    }
}
