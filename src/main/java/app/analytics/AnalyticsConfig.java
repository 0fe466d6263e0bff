/*
 * The constructor copies each Builder field once, so later changes to the Builder don't reach a
 * built config, while the public fields themselves stay writable.
 */
package app.analytics;

import app.util.UserInfo;

/**
 * The settings of the events pipeline: the server, the signing key, the user, the time of the
 * first event and of the install (0 until the activation reports it).
 */
public class AnalyticsConfig {
	public String serverUrl;
	public String appSecret;
	public UserInfo userInfo;
	public long firstEvent;
	public long firstInstallTime;

	/**
	 * Names change on the way: baseUrl becomes serverUrl, key becomes appSecret, fakeUser becomes
	 * userInfo and firstInstall becomes firstInstallTime.
	 */
	public AnalyticsConfig(Builder builder) {
		serverUrl = builder.baseUrl;
		appSecret = builder.key;
		userInfo = builder.fakeUser;
		firstEvent = builder.firstEvent;
		firstInstallTime = builder.firstInstall;
	}

	public static class Builder {
		public String baseUrl;
		public String key;
		public UserInfo fakeUser;
		public long firstEvent;
		public long firstInstall;
	}
}
