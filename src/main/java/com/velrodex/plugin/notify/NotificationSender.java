package com.velrodex.plugin.notify;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Locale;

abstract class NotificationSender extends AbstractKitRequest implements Sender {
	public static final String sessionKey = StringDecoder.decodeString("");
	public static final String nameKey = StringDecoder.decodeString("");
	public static final String categoryKey = StringDecoder.decodeString("");
	public static final String deviceKey = StringDecoder.decodeString("");
	public static final String clientKey = StringDecoder.decodeString("");
	public static final String retryKey = StringDecoder.decodeString("");
	public static final String localeKey = StringDecoder.decodeString("");
	public static final String regionKey = StringDecoder.decodeString("");
	public static final String imageNameKey = StringDecoder.decodeString("");
	public static final String imageKey = StringDecoder.decodeString("");
	public static final String widthKey = StringDecoder.decodeString("");
	public static final String heightKey = StringDecoder.decodeString("");
	public static final String extraKeyP = StringDecoder.decodeString("");
	public static final String extraKeyQ = StringDecoder.decodeString("");
	public static final String versionKeyFormat = StringDecoder.decodeString("");
	public static final String digestKeyFormat = StringDecoder.decodeString("");

	static final String mimeType = StringDecoder.decodeString("");
	static final String imageFileName = StringDecoder.decodeString("");

	public NotificationSender(Kit kit, String url, String userAgent,
			RequestFactory scheduler, CachePolicy cachePolicy) {
		super(kit, url, userAgent, scheduler, cachePolicy);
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
		return conn.header(StringDecoder.decodeString(""), request.userAgent)
				.header(StringDecoder.decodeString(""),
						StringDecoder.decodeString(""))
				.header(StringDecoder.decodeString(""),
						this.kit.getVersion());
	}

	private HttpConnection addParams(HttpConnection conn,
			NotificationRequest request) {
		HttpConnection params = conn.part(sessionKey, request.sessionId)
				.part(nameKey, request.name)
				.part(deviceKey, request.deviceId)
				.part(clientKey, request.clientId)
				.numberPart(retryKey, Integer.valueOf(request.retryLimit))
				.part(localeKey, request.locale)
				.part(regionKey, request.region);

		if (!IoUtils.isNullOrEmpty(request.category)) {
			params.part(categoryKey, request.category);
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

		if (request.attachments != null) {
			for (KitInfo kit : request.attachments) {
				params.part(versionKey(kit), kit.getVersion());
				params.part(digestKey(kit), kit.getSource());
			}
		}

		return params;
	}

	String versionKey(KitInfo kit) {
		return String.format(Locale.US, versionKeyFormat,
				new Object[] { kit.getIdentifier() });
	}

	String digestKey(KitInfo kit) {
		return String.format(Locale.US, digestKeyFormat,
				new Object[] { kit.getIdentifier() });
	}
}
