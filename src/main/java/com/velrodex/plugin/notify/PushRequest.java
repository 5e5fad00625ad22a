package com.velrodex.plugin.notify;

public class PushRequest extends NotificationSender {
    public PushRequest(Kit kit, String validateUrl, String appId, RequestFactory callback3) {
        super(kit, validateUrl, appId, callback3, CachePolicy.DEFAULT);
    }
}
