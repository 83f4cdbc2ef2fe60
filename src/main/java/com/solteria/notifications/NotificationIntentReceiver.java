/*
 * Turns taps on the playback notification's buttons into calls on the App singleton, chosen by the
 * broadcast's action string. Play toggles between stopping playback and replaying the last
 * station, close exits with the activity, and fav loves the current track.
 */
package com.solteria.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solteria.App;

import unnamed.ErrorReporter;

public class NotificationIntentReceiver extends BroadcastReceiver {


    public NotificationIntentReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ErrorReporter.log("Received: %s", action);

        // These strings are the ones PlaybackNotification puts on its buttons; an intent with no
        // action leaves action null, and equals then throws.
        if (action.equals("com.solteria.notifications.ACTION_PLAY")) {
            if (App.getInstance().isPlaying()) {
                App.getInstance().stopPlayback();
            } else {
                App.getInstance().playLastStationIfAllowed();
            }
        } else if (action.equals("com.solteria.notifications.ACTION_CLOSE")) {
            App.getInstance().exitWithActivity();
        } else if (action.equals("com.solteria.notifications.ACTION_FAV")) {
            App.getInstance().loveCurrentTrack();
        } else if (action.equals("com.solteria.notifications.ACTION_SAVE")) {
            // The save action is not handled
        }
    }
}
