package com.velrodex.plugin.notify;

import android.content.Context;

class NotificationTextResolver {
    private final Context context;
    private final ChannelConfig settings;
    private static final String titleKey = Strings.decodeString("");
    private static final String messageKey = Strings.decodeString("");
    private static final String summaryKey = Strings.decodeString("");
    private static final String tickerKey = Strings.decodeString("");
    private static final String subTextKey = Strings.decodeString("");

    public NotificationTextResolver(Context context, ChannelConfig settings) {
        this.context = context;
        this.settings = settings;
    }

    public String getTitle() {
        return resolve(titleKey, settings.title);
    }

    public String getMessage() {
        return resolve(messageKey, settings.message);
    }

    public String getSummary() {
        return resolve(summaryKey, settings.summary);
    }

    public String getTicker() {
        return resolve(tickerKey, settings.ticker);
    }

    public String getSubText() {
        return resolve(subTextKey, settings.subText);
    }

    private String resolve(String resourceKey, String fallback) {
        String value = IoUtils.getString(context, resourceKey);
        return pickFallback(value, fallback);
    }

    private String pickFallback(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
