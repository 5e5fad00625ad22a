package com.velrodex.plugin.notify;

public class PushRequest extends NotificationSender {
    public PushRequest(Kit kit, String urlReplacement, String url, RequestFactory requestFactory) {
        super(kit, urlReplacement, url, requestFactory, CachePolicy.DEFAULT);
    }
}
