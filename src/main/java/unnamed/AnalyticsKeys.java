/*
 * Holds the string keys for analytics user properties as constants, so callers share one spelling
 * for each property.
 */
package unnamed;

/**
 * The names of the analytics user properties.
 */
public final class AnalyticsKeys {
    /**
     * AnalyticsSettings also reads this as the preference key for the user's analytics choice.
     */
    public static final String ANALYTICS_ENABLED = "analytics_enabled";
    public static final String AUTOPLAY = "autoplay";
    public static final String AUTOPLAY_ENABLED = "autoplay_enabled";
    public static final String EQUALIZER_ENABLED = "equalizer_enabled";
    public static final String FAVOURITES_COUNT = "favourites_count";
    public static final String LOGGED_IN = "logged_in";
    public static final String THEME = "theme";
    public static final String USER_SESSION = "user_session";
}
