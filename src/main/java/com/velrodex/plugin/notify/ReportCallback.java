package com.velrodex.plugin.notify;

interface ReportCallback extends KitCallback {
    void onSessionStart();

    void onSessionEnd();

    void onSettingsLoaded(RequestOptions settings, String apiKey);

    void onResult(RawEvent.Outcome result);
}
