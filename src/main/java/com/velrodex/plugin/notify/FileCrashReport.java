package com.velrodex.plugin.notify;

import java.io.File;
import java.util.Map;

class FileCrashReport implements CrashReport {
    private final File directory;

    public FileCrashReport(File directory) {
        this.directory = directory;
    }

    @Override
    public void remove() {
        for (File file : listFiles()) {
            PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString("") + file.getPath());
            file.delete();
        }

        PluginKit.getLogger().log(Strings.decodeString(""), Strings.decodeString("") + this.directory);
        this.directory.delete();
    }

    @Override
    public String getIdentifier() {
        return this.directory.getName();
    }

    @Override
    public File[] listFiles() {
        return this.directory.listFiles();
    }

    @Override
    public File getSourceFile() {
        return null;
    }

    @Override
    public Map<String, String> getExtras() {
        return null;
    }

    @Override
    public CrashReport.ReportState getState() {
        return CrashReport.ReportState.DIRECTORY;
    }

    @Override
    public String getFileName() {
        return null;
    }
}
