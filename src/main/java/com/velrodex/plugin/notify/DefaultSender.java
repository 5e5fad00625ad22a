package com.velrodex.plugin.notify;

public class DefaultSender extends NotificationSender {
	public DefaultSender(Kit kit, String urlReplacement, String url,
			RequestFactory requestFactory) {
		super(kit, urlReplacement, url, requestFactory, CachePolicy.DEFAULT);
	}
}
