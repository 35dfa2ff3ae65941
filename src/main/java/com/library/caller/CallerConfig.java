package com.library.caller;

/**
 * The caller screen's set-up: its ad place and the provider of its content.
 */
public final class CallerConfig {
	public static final String AD_POSITION = "caller_reminder";

	private static CallerProvider provider;

	private CallerConfig() {
	}

	public static void setProvider(CallerProvider callerProvider) {
		provider = callerProvider;
	}

	/** The provider the app set, else the standard caller page. */
	public static CallerProvider getProvider() {
		if (provider == null) {
			provider = new DefaultCallerProvider();
		}
		return provider;
	}
}
