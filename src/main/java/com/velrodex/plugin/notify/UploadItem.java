package com.velrodex.plugin.notify;

class UploadItem {
    public final String apiKey;
    public final FileGroup fileGroup;

    public UploadItem(String apiKey, FileGroup fileGroup) {
        this.apiKey = apiKey;
        this.fileGroup = fileGroup;
    }
}
