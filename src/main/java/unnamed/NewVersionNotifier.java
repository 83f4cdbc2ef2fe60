/*
 * Compares the installed versionCode with the latest one the version check saved in Settings. When
 * the saved one is higher, it shows a dialog titled with the saved version name and holding the
 * saved change text.
 */
package unnamed;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.solteria.R;
import com.solteria.Settings;
import com.solteria.fragments.MessageDialogFragment;

/**
 * Tells of a newer version than the installed one, with its change text, from what the version
 * check stored.
 */
public class NewVersionNotifier {

    private final FragmentActivity activity;

    public NewVersionNotifier(FragmentActivity activity) {
        this.activity = activity;
    }

    public void notifyIfNewer() {
        Settings settings = new Settings(activity);
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be found, nothing is shown.
            return;
        }
        // Without a stored value the default 0 is used, so no dialog appears for any positive
        // installed versionCode.
        if (settings.getInt("latest-market-versionCode", 0) > installed) {
            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.setDialogTitle(activity.getString(R.string.new_version_title, settings.getString("latest-market-versionName", "")));
            dialog.setMessage(settings.getString("latest-market-changesText", ""));
            dialog.show(activity.getSupportFragmentManager(), "new_version");
        }
    }
}
