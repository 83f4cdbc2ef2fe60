/*
 * Base fragment whose analytics and theme dependencies are injected on attach. On every resume it
 * reports the current screen and several user properties to Firebase Analytics.
 */
package com.solteria.fragments;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solteria.App;

import javax.inject.Inject;

import unnamed.AnalyticsKeys;
import unnamed.AnalyticsSettings;
import unnamed.ErrorReporter;
import unnamed.ThemePreferences;

public class TrackingFragment extends Fragment {

    @Inject AnalyticsSettings userSession;
    @Inject ThemePreferences themeManager;

    private String getScreenName() {
        // Uses the runtime class name, so each subclass reports under its own name.
        return this.getClass().getSimpleName();
    }

    private void sendTrackingData() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.getActivity());
            firebaseAnalytics.setCurrentScreen(this.getActivity(), getScreenName(), this.getClass().getSimpleName());
            firebaseAnalytics.setUserProperty(AnalyticsKeys.USER_SESSION, Boolean.toString(userSession.isActive()));
            firebaseAnalytics.setUserProperty(AnalyticsKeys.AUTOPLAY, Boolean.toString(App.getInstance().isAutoplayEnabled()));
            // Theme index 0 reports "theme-light", and any other index reports "theme-dark".
            firebaseAnalytics.setUserProperty(AnalyticsKeys.THEME, themeManager.getThemeIndex() == 0 ? "theme-light" : "theme-dark");
            firebaseAnalytics.setUserProperty(AnalyticsKeys.LOGGED_IN, Boolean.toString(App.getInstance().getSession() != null));
        } catch (Exception e) {
            // Any failure, such as fields not yet injected, is only logged as a warning so that
            // resuming continues.
            ErrorReporter.warn(e, "Error during sending tracking data");
        }

    }

    protected void injectDependencies(Context context) {
        App.getTracker(context).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendTrackingData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection runs at attach time, before onResume reads userSession and themeManager.
        injectDependencies(activity);
    }
}
