/*
 * Assigns the given AnalyticsSettings to a MainFragment's package-visible featureFlags field.
 */
package com.solteria.fragments;

import unnamed.AnalyticsSettings;

public final class MainFragmentInjector {
  public static void injectFeatureFlags(MainFragment instance, AnalyticsSettings featureFlags) {
    instance.featureFlags = featureFlags;
  }
}
