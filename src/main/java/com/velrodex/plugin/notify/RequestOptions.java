package com.velrodex.plugin.notify;

public class RequestOptions {
	public static final int DEFAULT_PRIORITY = 1;
	public final String label;
	public final int connectTimeout;
	public final int readTimeout;
	public final int writeTimeout;
	public final int retryCount;
	public final boolean followRedirects;
	public final boolean useCache;
	public final boolean keepAlive;
	public final boolean verifySsl;
	public final int priority;
	public final boolean enabled;

	public RequestOptions(String label, int connectTimeout, int readTimeout,
			int writeTimeout, int retryCount, boolean followRedirects,
			boolean useCache, boolean keepAlive, boolean verifySsl,
			int priority, boolean enabled) {
		this.label = label;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.writeTimeout = writeTimeout;
		this.retryCount = retryCount;
		this.followRedirects = followRedirects;
		this.useCache = useCache;
		this.keepAlive = keepAlive;
		this.verifySsl = verifySsl;
		this.priority = priority;
		this.enabled = enabled;
	}

	@Deprecated
	public RequestOptions(String label, int connectTimeout, int readTimeout,
			int writeTimeout, int retryCount, boolean verifySsl, int priority) {
		this(label, connectTimeout, readTimeout, writeTimeout, retryCount,
				false, false, verifySsl, true, priority, true);
	}

	@Deprecated
	public RequestOptions(String label, int connectTimeout, int readTimeout,
			int writeTimeout, int retryCount, boolean verifySsl) {
		this(label, connectTimeout, readTimeout, writeTimeout, retryCount,
				false, false, verifySsl, true, 1, true);
	}
}
