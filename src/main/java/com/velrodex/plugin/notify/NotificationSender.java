package com.velrodex.plugin.notify;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Locale;

abstract class NotificationSender extends AbstractKitRequest implements Sender {
	public static final String appVersionKey = StringDecoder.decodeString("");
	public static final String nameKey = StringDecoder.decodeString("");
	public static final String instanceIdKey = StringDecoder.decodeString("");
	public static final String versionNameKey = StringDecoder.decodeString("");
	public static final String versionCodeKey = StringDecoder.decodeString("");
	public static final String installSourceKey = StringDecoder.decodeString("");
	public static final String targetSdkVersionKey = StringDecoder.decodeString("");
	public static final String regionKey = StringDecoder.decodeString("");
	public static final String imageNameKey = StringDecoder.decodeString("");
	public static final String imageKey = StringDecoder.decodeString("");
	public static final String widthKey = StringDecoder.decodeString("");
	public static final String heightKey = StringDecoder.decodeString("");
	public static final String extraKeyP = StringDecoder.decodeString("");
	public static final String extraKeyQ = StringDecoder.decodeString("");
	public static final String versionKeyFormat = StringDecoder.decodeString("");
	public static final String sourceKeyFormat = StringDecoder.decodeString("");

	static final String mimeType = StringDecoder.decodeString("");
	static final String imageFileName = StringDecoder.decodeString("");

	public NotificationSender(Kit kit, String urlReplacement, String url,
			RequestFactory requestFactory, CachePolicy httpMethod) {
		super(kit, urlReplacement, url, requestFactory, httpMethod);
	}

	@Override
	public boolean send(NotificationRequest request) {
		HttpConnection conn = createRequest();
		conn = addHeaders(conn, request);
		conn = addParams(conn, request);

		PluginKit.getLogger().debug(
				StringDecoder.decodeString(""),
				StringDecoder.decodeString("") + this.getUrl());

		if (request.image != null) {
			PluginKit.getLogger().debug(
					StringDecoder.decodeString(""),
					StringDecoder.decodeString("")
							+ request.image.label);
			PluginKit.getLogger().debug(
					StringDecoder.decodeString(""),
					StringDecoder.decodeString("") + request.image.width
							+ StringDecoder.decodeString("")
							+ request.image.height);
		}

		int responseCode = conn.code();

		String result = StringDecoder
				.decodeString(StringDecoder.decodeString("").equals(
						conn.method()) ? ""
						: "");

		PluginKit.getLogger().debug(
				StringDecoder.decodeString(""),
				result
						+ StringDecoder.decodeString("")
						+ conn.responseHeader(StringDecoder
								.decodeString("")));
		PluginKit.getLogger().debug(
				StringDecoder.decodeString(""),
				StringDecoder.decodeString("")
						+ responseCode);

		return HttpStatus.classify(responseCode) == 0;
	}

	private HttpConnection addHeaders(HttpConnection conn,
			NotificationRequest request) {
		return conn.header(StringDecoder.decodeString(""), request.channel)
				.header(StringDecoder.decodeString(""),
						StringDecoder.decodeString(""))
				.header(StringDecoder.decodeString(""),
						this.kit.getVersion());
	}

	private HttpConnection addParams(HttpConnection conn,
			NotificationRequest request) {
		HttpConnection params = conn.part(appVersionKey, request.appVersion)
				.part(nameKey, request.name)
				.part(versionNameKey, request.versionName)
				.part(versionCodeKey, request.versionCode)
				.numberPart(installSourceKey, request.installSourceId)
				.part(targetSdkVersionKey, request.targetSdkVersion)
				.part(regionKey, request.region);

		if (!IoUtils.isNullOrEmpty(request.instanceId)) {
			params.part(instanceIdKey, request.instanceId);
		}

		if (request.image != null) {
			InputStream is = null;
			try {
				is = this.kit.getContext().getResources()
						.openRawResource(request.image.resourceId);
				params.part(imageNameKey, request.image.label)
						.streamPart(imageKey, mimeType,
								imageFileName, is)
						.numberPart(widthKey, Integer.valueOf(request.image.width))
						.numberPart(heightKey,
								Integer.valueOf(request.image.height));
			} catch (Resources.NotFoundException e) {
				PluginKit.getLogger().e(
						StringDecoder.decodeString(""),
						StringDecoder.decodeString("")
								+ request.image.resourceId, e);
			} finally {
				IoUtils.closeOrLog(is, StringDecoder.decodeString(""));
			}
		}

		if (request.kitInfos != null) {
			for (KitInfo kitInfo : request.kitInfos) {
				params.part(versionKey(kitInfo), kitInfo.getVersion());
				params.part(sourceKey(kitInfo), kitInfo.getSource());
			}
		}

		return params;
	}

	String versionKey(KitInfo kitInfo) {
		return String.format(Locale.US, versionKeyFormat,
				kitInfo.getIdentifier());
	}

	String sourceKey(KitInfo kitInfo) {
		return String.format(Locale.US, sourceKeyFormat,
				kitInfo.getIdentifier());
	}
}
