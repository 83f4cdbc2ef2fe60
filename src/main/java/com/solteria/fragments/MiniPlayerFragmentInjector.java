/*
 * Assigns the given AnalyticsSettings to a MiniPlayerFragment's proChecker field, which must be
 * visible in this package.
 */
package com.solteria.fragments;

import unnamed.AnalyticsSettings;

public final class MiniPlayerFragmentInjector {
  public static void injectFeatureFlags(MiniPlayerFragment instance, AnalyticsSettings proChecker) {
    instance.proChecker = proChecker;
  }
}
