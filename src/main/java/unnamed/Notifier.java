/*
 * Posts and removes a single ongoing notification with an indeterminate progress bar. show and
 * hide use the same fixed id, so repeated show calls replace that one notification instead of
 * adding more, and hide removes it.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solteria.R;

/**
 * Shows an ongoing "synchronization" notification with an indeterminate progress bar while a
 * background sync or check runs, and removes it again.
 */
public class Notifier {

    private static final int NOTIFICATION_ID = 3;
    private final Context context;
    private final NotificationManager notificationManager;

    public Notifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show() {
        // Notification channels exist only from Android 8.0 (O); on older versions the builder
        // ignores the channel id below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("channel_update", "Synchronization", NotificationManager.IMPORTANCE_LOW));
        }
        // setProgress(0, 0, true) gives the indeterminate bar, and setOngoing keeps the user from
        // swiping the notification away until hide cancels it.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, "channel_update")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getString(R.string.synchronization_title))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build());
    }

    public void hide() {
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
