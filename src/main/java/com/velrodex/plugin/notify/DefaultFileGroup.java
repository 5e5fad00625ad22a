package com.velrodex.plugin.notify;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class DefaultFileGroup implements FileGroup {
    private final File[] files;
    private final Map<String, String> metadata;
    private final String identifier;

    public DefaultFileGroup(String identifier, File[] files) {
        this.files = files;
        metadata = new HashMap<>(CrashReportManager.EXTRA_HEADERS);
        this.identifier = identifier;
    }

    public String getFileName() {
        return files[0].getName();
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public File getFile() {
        return files[0];
    }

    @Override
    public File[] getFiles() {
        return files;
    }

    @Override
    public Map<String, String> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    public void remove() {
        for (File file : files) {
            PluginKit.getLogger().info(Strings.decodeString(""), Strings.decodeString("") + file.getPath());
            file.delete();
        }
    }

    @Override
    public FileGroup.FileType getType() {
        return FileGroup.FileType.DEFAULT;
    }
}
