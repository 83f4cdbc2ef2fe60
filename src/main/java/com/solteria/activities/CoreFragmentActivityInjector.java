/*
 * Writes a Settings and an AnalyticsSettings into the package-private @Inject fields of a
 * CoreFragmentActivity, one static setter per field.
 */
package com.solteria.activities;

import com.solteria.Settings;

import unnamed.AnalyticsSettings;

public final class CoreFragmentActivityInjector {

	public static void injectSettings(CoreFragmentActivity coreFragmentActivity, Settings preferences) {
		coreFragmentActivity.settings = preferences;
	}

	public static void injectAnalyticsSettings(CoreFragmentActivity coreFragmentActivity, AnalyticsSettings analyticsSettings) {
		coreFragmentActivity.analyticsSettings = analyticsSettings;
	}
}
