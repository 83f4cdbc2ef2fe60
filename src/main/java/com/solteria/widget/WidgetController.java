package com.solteria.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solteria.App;
import com.solteria.R;
import com.solteria.model.Song;
import com.solteria.services.MediaPlayerService;

/**
 * Keeps the home-screen widgets up to date: the song, the artwork placeholder and the play state.
 * Their button starts MediaPlayerService, whose start command toggles playback.
 */
public class WidgetController {

    private final Context context;
    private final RemoteViews views;

    public WidgetController(Context context) {
        this.context = context.getApplicationContext();
        this.views = new RemoteViews(this.context.getPackageName(), R.layout.widget_player);
    }

    /** Joins the button to the player service and shows the stopped state. */
    public void init() {
        Intent toggle = new Intent(context, MediaPlayerService.class).setAction("com.solteria.widget.TOGGLE");
        views.setOnClickPendingIntent(R.id.widget_play_button, PendingIntent.getService(context, 0, toggle, PendingIntent.FLAG_UPDATE_CURRENT));
        showInfo("", "", R.drawable.music_icon);
    }

    public void showSong(Song song) {
        views.setTextViewText(R.id.widget_title, song.getTitle());
        views.setTextViewText(R.id.widget_artist, song.getArtist().getName());
        setPlaying(App.getInstance().isPlaying());
    }

    /** Shows a text instead of a song, with the player stopped. */
    public void showInfo(String title, String artist, int imageResource) {
        views.setTextViewText(R.id.widget_title, title);
        views.setTextViewText(R.id.widget_artist, artist);
        views.setImageViewResource(R.id.widget_image, imageResource);
        setPlaying(false);
    }

    public void setPlaying(boolean playing) {
        views.setImageViewResource(R.id.widget_play_button, playing ? R.drawable.av_pause_over_video : R.drawable.av_play_over_video);
        update();
    }

    /** Shows again what plays now (for widgets added or redrawn since). */
    public void updateWidgets() {
        init();
        if (App.getInstance().isPlaying()) {
            showSong(App.getInstance().getCurrentSong());
        }
    }

    public void release() {
        showInfo("", "", R.drawable.music_icon);
    }

    private void update() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, PlayerWidgetProvider.class)), views);
    }
}
