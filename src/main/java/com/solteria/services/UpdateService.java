/*
 * Runs a DataSyncTask in the background and mirrors its progress in an ongoing notification. Each
 * start command creates a new task and runs it on the thread pool. The task broadcasts under
 * DataSyncTask.ACTION, and a receiver registered in onCreate turns type-0 broadcasts into
 * notification updates and any other type into removing the notification and stopping the service.
 * The service publishes itself through App.getInstance().updateService in onCreate. cancelSync
 * cancels the task, clears that reference and sets a flag so that late broadcasts no longer redraw
 * the notification.
 */
package com.solteria.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.solteria.App;
import com.solteria.R;
import com.solteria.activities.ActivityMain;
import com.solteria.synchronization.DataSyncTask;

import unnamed.Logger;

public class UpdateService extends Service {

    private static final String TAG = UpdateService.class.getName();
    private final IBinder binder = new LocalBinder();
    private BroadcastReceiver progressReceiver;
    /**
     * Set by cancelSync. Progress broadcasts already in flight can still arrive afterwards, so
     * showProgress checks this flag to keep a cancelled sync from bringing the notification back.
     */
    private boolean cancelled;
    /**
     * Holds the task from the most recent onStartCommand and stays null until then, so cancelSync
     * needs a start command to have run first.
     */
    private DataSyncTask syncTask;

    public void cancelSync() {
        syncTask.cancel(true);
        cancelled = true;
        cancelNotification();
        App.getInstance().updateService = null;
        stopSelf();
    }

    /**
     * Uses id 2, the same id showProgress posts under, so this removes the progress notification.
     */
    private void cancelNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
    }

    private void registerProgressReceiver() {
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // DataSyncTask sends 0 for a progress step, 1 when saving has finished, 2 when
                // already synchronized and -1 on a failed download. Every value except 0 takes the
                // else branch and ends the service.
                int type = intent.getIntExtra("type", 0);
                if (type == 0) {
                    showProgress(intent.getIntExtra("percentage", 0));
                } else {
                    cancelNotification();
                    stopSelf();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(
                DataSyncTask.ACTION);
        // Registered for the service's whole life and removed in onDestroy.
        registerReceiver(progressReceiver, intentFilter);
    }

    private void unregisterProgressReceiver() {
        if (progressReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is logged instead of crashing onDestroy.
                unregisterReceiver(progressReceiver);
            } catch (IllegalArgumentException exception) {
                Logger.error(TAG, "Splash activity receiver error", exception);
            }
        }
    }

    public void showProgress(int progress) {
        if (cancelled) {
            return;
        }
        String progressTextStr = progress + "%";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need this channel to exist before posting, because the builder
            // below uses the "channel_update" id. Low importance keeps the frequent updates from
            // making sound.
            notificationManager.createNotificationChannel(new NotificationChannel("channel_update", "Synchronization", NotificationManager.IMPORTANCE_LOW));
        }
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_progress_bar);
        contentView.setProgressBar(R.id.notification_progressBar, 100, progress, false);
        contentView.setTextViewText(R.id.notification_progress_bar_percentage, progressTextStr);

        Intent notificationIntent = new Intent(this, ActivityMain.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT replaces the pending intent from the previous update, and the flags
        // above open ActivityMain in a fresh task when the notification is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_update");

        notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setWhen(0);
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText(progressTextStr);
        notificationBuilder.setContentTitle(getString(R.string.synchronization_title));

        Notification notification = notificationBuilder.build();

        // The custom progress layout is attached only below Ice Cream Sandwich MR1; newer versions
        // show the builder's own progress bar and text.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            notification.contentView = contentView;
        }

        // The ongoing and no-clear flags keep the user from swiping the notification away while
        // the sync runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(2, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerProgressReceiver();
        App.getInstance().updateService = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterProgressReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        syncTask = new DataSyncTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            syncTask.execute();
        }
        // START_STICKY lets the system restart the service after killing it; the restart calls
        // onStartCommand again, which begins another sync.
        return START_STICKY;
    }

    /**
     * Returned from onBind and has no members, so binding yields only this empty binder.
     */
    public class LocalBinder extends Binder {
    }
}
