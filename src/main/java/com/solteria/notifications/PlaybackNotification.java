/*
 * Builds and posts the ongoing playback notification, with compact and expanded custom layouts
 * showing title, artist, station and play/pause, favourite and close buttons. The buttons send
 * broadcasts that NotificationIntentReceiver handles, and tapping the body opens ActivityMain. The
 * two RemoteViews are created once in the constructor and refilled on each sendNotification call.
 * That call posts the notification at once, then loads the song's cover through Picasso into each
 * view, and Picasso posts it again under the same id when an image arrives. dispose cancels those
 * pending image loads.
 */
package com.solteria.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.solteria.App;
import com.solteria.R;
import com.solteria.activities.ActivityMain;
import com.solteria.model.Song;
import com.solteria.model.Station;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import unnamed.ErrorReporter;
import unnamed.ResizeTransformation;

public class PlaybackNotification {

    /**
     * Created once and reused by every sendNotification call; Picasso targets these same objects,
     * which is what lets dispose cancel their loads.
     */
    private final RemoteViews compactView;
    private final RemoteViews expandedView;
    /**
     * Used both for notify and for Picasso's re-post, so each update replaces the one visible
     * notification instead of adding another.
     */
    public static int notificationId = 1;
    private final NotificationManager notificationManager;

    public PlaybackNotification() {
        compactView = new RemoteViews("com.solteria", R.layout.notification_playing);
        expandedView = new RemoteViews("com.solteria", R.layout.notification_playing_big);
        notificationManager = (NotificationManager)App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; this id must match the one given to the builder in
        // sendNotification, and low importance makes it appear without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel_playback",
                    "Playback",
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }
    }

    private PendingIntent getCloseIntent(Context context) {
        return getActionIntent(context, "com.solteria.notifications.ACTION_CLOSE");
    }

    private PendingIntent getFavIntent(Context context) {
        return getActionIntent(context, "com.solteria.notifications.ACTION_FAV");
    }

    /**
     * Every action uses request code 0 with FLAG_UPDATE_CURRENT; the PendingIntents stay distinct
     * because intent matching compares actions and each action string differs.
     */
    private PendingIntent getActionIntent(Context context, String actionId) {
        Intent intent = new Intent(context, NotificationIntentReceiver.class);
        intent.setAction(actionId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPlayIntent(Context context) {
        return getActionIntent(context, "com.solteria.notifications.ACTION_PLAY");
    }

    public void dispose() {
        ErrorReporter.log("Disposing");
        App.getInstance().getApplicationContext();
        // Posted to the main thread, where Picasso requires cancel calls to run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Picasso.get().cancelRequest(compactView, R.id.notification_image);
                Picasso.get().cancelRequest(expandedView, R.id.notification_image);
            }
        });
    }

    public Notification sendNotification(Context context, boolean isPlaying, final Song song, Station station) {
        ErrorReporter.log("Send notification");

        // Pixel sizes of the two image slots, passed to ResizeTransformation so each layout gets
        // its own scaled copy of the cover.
        final int imageSize = (int)context.getResources().getDimension(R.dimen.notification_image_size);
        final int bigImageSize = (int)context.getResources().getDimension(R.dimen.notification_image_big);

        compactView.setTextViewText(R.id.notification_title, song.getTitle());
        // getArtist() is dereferenced directly, so a song without an artist throws here before
        // anything is posted.
        compactView.setTextViewText(R.id.notification_text, song.getArtist().getName());

        compactView.setOnClickPendingIntent(R.id.notification_close, getCloseIntent(context));
        compactView.setOnClickPendingIntent(R.id.notification_fav_button, getFavIntent(context));
        compactView.setOnClickPendingIntent(R.id.notification_play_button, getPlayIntent(context));
        if (isPlaying) {
            compactView.setImageViewResource(R.id.notification_play_button, R.drawable.av_pause_over_video);
        } else {
            compactView.setImageViewResource(R.id.notification_play_button, R.drawable.av_play_over_video);
        }

        Intent resultIntent = new Intent(context, ActivityMain.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for the same intent before this
        // one is made.
        PendingIntent pending = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_playback");

        expandedView.setTextViewText(R.id.notification_title, song.getTitle());
        expandedView.setTextViewText(R.id.notification_text, song.getArtist().getName());
        expandedView.setOnClickPendingIntent(R.id.notification_close, getCloseIntent(context));
        expandedView.setOnClickPendingIntent(R.id.notification_fav_button, getFavIntent(context));
        expandedView.setOnClickPendingIntent(R.id.notification_play_button, getPlayIntent(context));
        if (isPlaying) {
            expandedView.setImageViewResource(R.id.notification_play_button, R.drawable.av_pause_over_video);
        } else {
            expandedView.setImageViewResource(R.id.notification_play_button, R.drawable.av_play_over_video);
        }
        // The station line is set on the expanded view alone; a null station leaves it empty.
        expandedView.setTextViewText(R.id.notification_text_station, station != null ? station.getTitle() : "");

        builder.setContentIntent(pending);
        builder.setContent(compactView);
        builder.setCustomBigContentView(expandedView);
        builder.setSmallIcon(R.drawable.ic_status_bar);

        builder.setAutoCancel(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // A fixed time of 0 keeps the timestamp from changing between updates.
        builder.setWhen(0L);

        final Notification notification = builder.build();
        // Flags are added after build so the notification can be neither swiped away nor removed
        // by clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        // Image loads are posted to the main thread, which Picasso's into requires, so they run
        // after notify below has posted the text; each load posts the notification again under
        // notificationId once its image is set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ErrorReporter.log("Downloading image for notification: %s", song.getBitmapUrl());

                // Failures are reported and swallowed, so the notification still shows without a
                // cover.
                try {
                    RequestCreator picassoRequest = Picasso.get()
                            .load(song.getBitmapUrl());
                    picassoRequest.transform(new ResizeTransformation(bigImageSize, bigImageSize));
                    picassoRequest.into(expandedView, R.id.notification_image, notificationId, notification);
                } catch (Exception e) {
                    ErrorReporter.report(e, "Error when bigContentView");
                }
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ErrorReporter.log("Downloading image for notification: %s", song.getBitmapUrl());

                try {
                    RequestCreator picassoRequest = Picasso.get()
                            .load(song.getBitmapUrl());
                    picassoRequest.transform(new ResizeTransformation(imageSize, imageSize));
                    picassoRequest.into(compactView, R.id.notification_image, notificationId, notification);
                } catch (Exception e) {
                    ErrorReporter.report(e, "Error when contentView");
                }
            }
        });

        // Posts immediately, with whatever image the views held from the previous call.
        notificationManager.notify(notificationId, notification);

        return notification;
    }
}
