package com.velrodex.plugin.notify;

public class DefaultSender extends NotificationSender {
	public DefaultSender(Kit kit, String url, String userAgent,
			RequestFactory scheduler) {
		super(kit, url, userAgent, scheduler, CachePolicy.DEFAULT);
	}
}
