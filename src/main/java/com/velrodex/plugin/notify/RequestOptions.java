package com.velrodex.plugin.notify;

public class RequestOptions {
	public static final int DEFAULT_SAMPLING_MODULUS = 1;
	public final String uploadUrl;
	public final int uploadIntervalSeconds;
	public final int maxFileSize;
	public final int writeTimeout;
	public final int maxPendingFiles;
	public final boolean forwardEvents;
	public final boolean forwardRepeatedEvents;
	public final boolean collectCustomEvents;
	public final boolean collectPredefinedEvents;
	public final int samplingModulus;
	public final boolean flushOnIdle;

	public RequestOptions(String uploadUrl, int uploadIntervalSeconds, int maxFileSize,
			int writeTimeout, int maxPendingFiles, boolean forwardEvents,
			boolean forwardRepeatedEvents, boolean collectCustomEvents, boolean collectPredefinedEvents,
			int samplingModulus, boolean flushOnIdle) {
		this.uploadUrl = uploadUrl;
		this.uploadIntervalSeconds = uploadIntervalSeconds;
		this.maxFileSize = maxFileSize;
		this.writeTimeout = writeTimeout;
		this.maxPendingFiles = maxPendingFiles;
		this.forwardEvents = forwardEvents;
		this.forwardRepeatedEvents = forwardRepeatedEvents;
		this.collectCustomEvents = collectCustomEvents;
		this.collectPredefinedEvents = collectPredefinedEvents;
		this.samplingModulus = samplingModulus;
		this.flushOnIdle = flushOnIdle;
	}

	@Deprecated
	public RequestOptions(String uploadUrl, int uploadIntervalSeconds, int maxFileSize,
			int writeTimeout, int maxPendingFiles, boolean collectCustomEvents, int samplingModulus) {
		this(uploadUrl, uploadIntervalSeconds, maxFileSize, writeTimeout, maxPendingFiles,
				false, false, collectCustomEvents, true, samplingModulus, true);
	}

	@Deprecated
	public RequestOptions(String uploadUrl, int uploadIntervalSeconds, int maxFileSize,
			int writeTimeout, int maxPendingFiles, boolean collectCustomEvents) {
		this(uploadUrl, uploadIntervalSeconds, maxFileSize, writeTimeout, maxPendingFiles,
				false, false, collectCustomEvents, true, DEFAULT_SAMPLING_MODULUS, true);
	}
}
