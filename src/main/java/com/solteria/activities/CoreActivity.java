/*
 * Serves as the base for the app's activities. It builds theme preferences, injects Settings and
 * AnalyticsSettings through the App's tracker component, and on each start reports the screen and
 * a few user properties to Firebase Analytics. onCreate must run before onStart, because
 * trackScreen reads both the theme preferences and the injected analytics settings.
 */
package com.solteria.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solteria.App;
import com.solteria.Settings;

import javax.inject.Inject;

import unnamed.AnalyticsKeys;
import unnamed.AnalyticsSettings;
import unnamed.ErrorReporter;
import unnamed.ThemePreferences;

public abstract class CoreActivity extends AppCompatActivity {

    @Inject
    Settings settings;
    @Inject
    AnalyticsSettings analyticsSettings;

    private ThemePreferences themeManager;

    /**
     * The screen name is the runtime subclass's simple name, such as ActivitySearch.
     */
    private String getScreenName() {
        return getClass().getSimpleName();
    }

    private void trackScreen() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setCurrentScreen(this, getScreenName(), null);

            firebaseAnalytics.setUserProperty(AnalyticsKeys.ANALYTICS_ENABLED, Boolean.toString(analyticsSettings.isEnabled()));
            firebaseAnalytics.setUserProperty(AnalyticsKeys.AUTOPLAY_ENABLED, Boolean.toString(App.getInstance().isAutoplayEnabled()));
            // Theme index 0 is reported as theme-light and any other index as theme-dark.
            firebaseAnalytics.setUserProperty(AnalyticsKeys.THEME, themeManager.getThemeIndex() == 0 ? "theme-light" : "theme-dark");
            firebaseAnalytics.setUserProperty(AnalyticsKeys.LOGGED_IN, Boolean.toString(App.getInstance().getSession() != null));
        } catch (Exception e) {
            // Any failure while tracking is passed to ErrorReporter and does not stop the activity
            // from starting.
            ErrorReporter.report(e, "Error during sending tracking data");
        }
    }

    /**
     * Protected so subclasses can change how fields are injected; it runs right after
     * super.onCreate.
     */
    protected void injectDependencies() {
        App.getTracker(this).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so it already exists when onStart later calls
        // trackScreen.
        this.themeManager = new ThemePreferences(this);
        super.onCreate(savedInstanceState);
        injectDependencies();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackScreen();
    }
}
