package com.velrodex.plugin.notify;

import java.util.Collection;

public class NotificationRequest {
	public final String userAgent;
	public final String sessionId;
	public final String deviceId;
	public final String clientId;
	public final String category;
	public final String name;
	public final int retryLimit;
	public final String locale;
	public final String region;
	public final ImageResource image;
	public final Collection<KitInfo> attachments;

	public NotificationRequest(String userAgent, String sessionId,
			String deviceId, String clientId, String category, String name,
			int retryLimit, String locale, String region, ImageResource image,
			Collection<KitInfo> attachments) {
		this.userAgent = userAgent;
		this.sessionId = sessionId;
		this.deviceId = deviceId;
		this.clientId = clientId;
		this.category = category;
		this.name = name;
		this.retryLimit = retryLimit;
		this.locale = locale;
		this.region = region;
		this.image = image;
		this.attachments = attachments;
	}
}
