/*
 * Copies a Settings and an AnalyticsSettings into the matching fields of a CoreActivity through
 * one static setter per field.
 */
package com.solteria.activities;

import com.solteria.Settings;

import unnamed.AnalyticsSettings;

public final class CoreActivityInjector {

	public static void injectSettings(CoreActivity coreActivity, Settings settings) {
		coreActivity.settings = settings;
	}

	public static void injectAnalyticsSettings(CoreActivity coreActivity, AnalyticsSettings analyticsSettings) {
		coreActivity.analyticsSettings = analyticsSettings;
	}
}
