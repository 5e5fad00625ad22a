package com.velrodex.plugin.notify;

import android.content.Context;

/**
 * Run on the upload interval: moves the events written so far into a pending file (whose
 * listener starts the upload), and stops the recurring run when there were none.
 */
class UploadRunnable implements Runnable {
    private final Context context;
    private final KitCallback callback;

    public UploadRunnable(Context context, KitCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            IoUtils.log(context, StringDecoder.decodeString(""));
            if (!callback.rollFileOver()) {
                callback.cancelScheduledUpload();
            }
        } catch (Exception e) {
            IoUtils.logError(context, StringDecoder.decodeString(""), e);
        }
    }
}
