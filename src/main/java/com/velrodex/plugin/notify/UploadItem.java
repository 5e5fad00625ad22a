package com.velrodex.plugin.notify;

class UploadItem {
    public final String name;
    public final FileGroup fileGroup;

    public UploadItem(String name, FileGroup fileGroup) {
        this.name = name;
        this.fileGroup = fileGroup;
    }
}
