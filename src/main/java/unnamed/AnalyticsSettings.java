package unnamed;

import com.solteria.App;
import com.solteria.Settings;
import com.solteria.activities.ActivityBuyPro;

import javax.inject.Inject;

import org.solovyev.android.checkout.Purchases;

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

    /** The purchase state that the billing library keeps for the pro version. */
    public boolean isProVersion() {
        return Purchases.isPaid(ActivityBuyPro.SKU_PRO);
    }
}
