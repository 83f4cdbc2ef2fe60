/*
 * Base activity that fills its injected fields, applies the saved theme, sets fade transitions and
 * reports analytics properties each time it starts. In onCreate the theme is applied before
 * super.onCreate, and injectDependencies runs right after it, so subclasses that call super first
 * see theme, settings and analyticsSettings already set. Subclasses call setupToolbar after
 * setContentView, because it looks up the toolbar and drawer views in the inflated layout. onStart
 * then reads theme and analyticsSettings to send tracking data, and the toolbar's home item acts
 * as back.
 */
package com.solteria.activities;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solteria.App;
import com.solteria.R;
import com.solteria.Settings;

import javax.inject.Inject;

import unnamed.AnalyticsKeys;
import unnamed.AnalyticsSettings;
import unnamed.ErrorReporter;
import unnamed.ThemePreferences;

/**
 * Base abstract class for every fragment activities, contains all global methods.
 */
public abstract class CoreFragmentActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the theme is applied; sendTrackingData later reads its theme
     * index.
     */
    protected ThemePreferences theme;
    /**
     * Stays null until setupToolbarWithElevation runs, and stays null if the layout has no view
     * with the toolbar id.
     */
    protected Toolbar toolbar;

    /**
     * Filled by injectDependencies; if it is still null, sendTrackingData's NullPointerException
     * is caught and logged.
     */
    @Inject AnalyticsSettings analyticsSettings;
    @Inject Settings settings;

    /**
     * Simple name of the runtime subclass, so an EqualizerActivity is reported as
     * "EqualizerActivity".
     */
    private String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * Sets the screen name and four user properties; any exception is only logged, so onStart
     * always completes. Theme index 0 is reported as "theme-light" and every other index as
     * "theme-dark"; logged-in is true whenever a session exists.
     */
    private void sendTrackingData() {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setCurrentScreen(this, getScreenName(), null);
            mFirebaseAnalytics.setUserProperty(AnalyticsKeys.ANALYTICS_ENABLED, Boolean.toString(analyticsSettings.isEnabled()));
            mFirebaseAnalytics.setUserProperty(AnalyticsKeys.AUTOPLAY, Boolean.toString(App.getInstance().isAutoplayEnabled()));
            mFirebaseAnalytics.setUserProperty(AnalyticsKeys.THEME, theme.getThemeIndex()==0?"theme-light":"theme-dark");
            mFirebaseAnalytics.setUserProperty(AnalyticsKeys.LOGGED_IN, Boolean.toString(App.getInstance().getSession()!=null));
        } catch (Exception e) {
            ErrorReporter.logError(e, "Error during sending tracking data");
        }
    }

    /**
     * @return the colorPrimaryDark value of the current theme
     */
    protected int getPrimaryDarkColor() {
        // resolveAttribute with resolveRefs true follows a reference to a color resource, so data
        // holds the final color value and not a resource id.
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    /**
     * Same lookup as getPrimaryDarkColor, for any theme attribute id.
     */
    protected int getThemeAttrColor(int attrId)
    {
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    protected void setupToolbar() {
        setupToolbarWithElevation(true);
    }

    /**
     * Needs the content view already set. With a toolbar, it becomes the action bar with an up
     * arrow and takes the dimen elevation, or 0 when elevation is false.
     */
    protected void setupToolbarWithElevation(boolean elevation) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar!=null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(elevation?getResources().getDimension(R.dimen.toolbar_elevation):0.0f);
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (findViewById(R.id.drawer_layout) == null)) // Do not change the status bar color when the layout has its own drawer layout
        {
            Window window = getWindow();
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // Translucent must be disabled!

            window.setStatusBarColor(getPrimaryDarkColor());
        }
    }

    protected void injectDependencies()
    {
        App.getTracker(this).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and any view inflation, or views keep the
        // manifest theme.
        theme = new ThemePreferences(this);
        setTheme(theme.getThemeResId());
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate but before subclass bodies, so injected fields are ready for
        // them.
        injectDependencies();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition exitTrans = new Fade();
            // The status and navigation bar backgrounds are excluded so they stay in place while
            // content fades.
            exitTrans.excludeTarget(android.R.id.statusBarBackground, true);
            exitTrans.excludeTarget(android.R.id.navigationBarBackground, true);
            this.getWindow().setExitTransition(exitTrans);

            Transition enterTransition = new Fade();
            enterTransition.excludeTarget(android.R.id.statusBarBackground, true);
            enterTransition.excludeTarget(android.R.id.navigationBarBackground, true);
            this.getWindow().setEnterTransition(enterTransition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home and is treated like the back key.
        if (item.getItemId()==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so properties are sent again each time the screen becomes visible.
        sendTrackingData();
    }
}
