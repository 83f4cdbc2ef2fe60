package unnamed;

import android.content.Context;

import com.solteria.synchronization.VersionCheckTask;

/**
 * Starts the version check, which stores the latest version that version.json names.
 */
public class ml {

    public ml(Context context) {
    }

    public void a(Context context) {
        new VersionCheckTask(context).execute();
    }
}
