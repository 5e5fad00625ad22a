package com.velrodex.plugin.notify;

import java.util.Collection;

public class NotificationRequest {
	public final String channel;
	public final String appVersion;
	public final String versionName;
	public final String versionCode;
	public final String instanceId;
	public final String name;
	public final int installSourceId;
	public final String targetSdkVersion;
	public final String region;
	public final ImageResource image;
	public final Collection<KitInfo> kitInfos;

	public NotificationRequest(String channel, String appVersion,
			String versionName, String versionCode, String instanceId, String name,
			int installSourceId, String targetSdkVersion, String region, ImageResource image,
			Collection<KitInfo> kitInfos) {
		this.channel = channel;
		this.appVersion = appVersion;
		this.versionName = versionName;
		this.versionCode = versionCode;
		this.instanceId = instanceId;
		this.name = name;
		this.installSourceId = installSourceId;
		this.targetSdkVersion = targetSdkVersion;
		this.region = region;
		this.image = image;
		this.kitInfos = kitInfos;
	}
}
