package com.velrodex.plugin.notify;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A finished session file, sent as one report with extra headers.
 */
class SessionReport implements FileGroup {
    private final File file;
    private final File[] files;
    private final Map<String, String> metadata;

    public SessionReport(File file, Map<String, String> headers) {
        this.file = file;
        this.files = new File[]{file};
        this.metadata = new HashMap<>(headers);
    }

    @Override
    public String getFileName() {
        return file.getName();
    }

    @Override
    public String getIdentifier() {
        return CrashReportManager.getSessionId(file);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public File[] getFiles() {
        return files;
    }

    @Override
    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    @Override
    public void remove() {
        PluginKit.getLogger().debug(StringDecoder.decodeString(""), StringDecoder.decodeString("") + file.getPath());
        file.delete();
    }

    @Override
    public FileGroup.FileType getType() {
        return FileGroup.FileType.DEFAULT;
    }
}
