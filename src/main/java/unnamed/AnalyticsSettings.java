package unnamed;

import com.solteria.App;
import com.solteria.Settings;

import javax.inject.Inject;

/**
 * The user's analytics choice, the Last.fm session state and the pro state.
 */
public class AnalyticsSettings {

    private final Settings settings;

    @Inject
    public AnalyticsSettings(Settings settings) {
        this.settings = settings;
    }

    public boolean isEnabled() {
        return settings.getBoolean(AnalyticsKeys.ANALYTICS_ENABLED, true);
    }

    public boolean isActive() {
        return App.getInstance().getSession() != null;
    }

    public boolean isProVersion() {
        return false;
    }
}
