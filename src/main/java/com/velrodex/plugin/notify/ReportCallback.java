/*
 * Callback contract extending KitCallback with hooks to send pending files, end a session, apply
 * loaded settings and receive an outcome.
 */
package com.velrodex.plugin.notify;

interface ReportCallback extends KitCallback {
    void sendPendingFiles();

    void onSessionEnd();

    void onSettingsLoaded(RequestOptions settings, String urlOverride);

    void onResult(RawEvent.Outcome result);
}
