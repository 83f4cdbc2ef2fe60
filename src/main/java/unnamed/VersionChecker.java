package unnamed;

import android.content.Context;

import com.solteria.synchronization.VersionCheckTask;

/**
 * Starts the version check, which stores the latest version that version.json names.
 */
public class VersionChecker {

    public VersionChecker(Context context) {
    }

    public void check(Context context) {
        new VersionCheckTask(context).execute();
    }
}
