/*
 * Sets the two dependencies of a TrackingFragment directly, writing the same package-private
 * fields that injection fills in onAttach.
 */
package com.solteria.fragments;

import unnamed.AnalyticsSettings;
import unnamed.ThemePreferences;

public final class FragmentInjector {
    public static void injectUserSession(TrackingFragment fragment, AnalyticsSettings value) {
        fragment.userSession = value;
    }

    public static void injectThemeManager(TrackingFragment fragment, ThemePreferences value) {
        fragment.themeManager = value;
    }
}
