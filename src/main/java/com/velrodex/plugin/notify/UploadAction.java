package com.velrodex.plugin.notify;

interface UploadAction {
    boolean perform(UploadItem item);
}
