/*
 * Fills the injected fields of activities and fragments from the one Settings given at
 * construction. A single AnalyticsSettings built from those settings is shared by every screen and
 * handed out as analytics settings, user session and feature flags, while each TrackingFragment
 * gets its own new ThemePreferences. The static type of the argument picks which overload runs, so
 * a screen must call the one that matches its class.
 */
package com.solteria;

import com.solteria.activities.CoreActivity;
import com.solteria.activities.CoreActivityInjector;
import com.solteria.activities.CoreFragmentActivity;
import com.solteria.activities.CoreFragmentActivityInjector;
import com.solteria.fragments.FragmentInjector;
import com.solteria.fragments.MainFragment;
import com.solteria.fragments.MainFragmentInjector;
import com.solteria.fragments.MiniPlayerFragment;
import com.solteria.fragments.MiniPlayerFragmentInjector;
import com.solteria.fragments.TrackingFragment;

import unnamed.AnalyticsSettings;
import unnamed.ThemePreferences;

/**
 * The app's object graph: fills the @Inject fields of the screens through their injectors.
 */
public class Tracker {

    private final Settings settings;
    private final AnalyticsSettings analyticsSettings;

    public Tracker(Settings settings) {
        this.settings = settings;
        this.analyticsSettings = new AnalyticsSettings(settings);
    }

    public void inject(CoreActivity activity) {
        CoreActivityInjector.injectSettings(activity, settings);
        CoreActivityInjector.injectAnalyticsSettings(activity, analyticsSettings);
    }

    public void inject(CoreFragmentActivity activity) {
        CoreFragmentActivityInjector.injectSettings(activity, settings);
        CoreFragmentActivityInjector.injectAnalyticsSettings(activity, analyticsSettings);
    }

    public void inject(TrackingFragment fragment) {
        FragmentInjector.injectUserSession(fragment, analyticsSettings);
        FragmentInjector.injectThemeManager(fragment, new ThemePreferences(settings));
    }

    /**
     * The cast picks the TrackingFragment overload, so the shared fragment fields are filled
     * before the feature flags; without it the call would resolve to this method again and never
     * return.
     */
    public void inject(MainFragment fragment) {
        inject((TrackingFragment) fragment);
        MainFragmentInjector.injectFeatureFlags(fragment, analyticsSettings);
    }

    public void inject(MiniPlayerFragment fragment) {
        MiniPlayerFragmentInjector.injectFeatureFlags(fragment, analyticsSettings);
    }
}
