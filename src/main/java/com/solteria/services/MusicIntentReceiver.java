/*
 * Turns media button and "audio becoming noisy" broadcasts into App playback calls. Play and
 * play/pause start the last station when nothing plays, stop and pause stop it, and noisy audio
 * shows a toast and stops; other keys and actions are ignored.
 */
package com.solteria.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solteria.App;

import unnamed.ErrorReporter;
import unnamed.Logger;

public class MusicIntentReceiver extends BroadcastReceiver {

    private static String logTag = MusicIntentReceiver.class.getSimpleName();

    private void handleMediaIntent(Context context, Intent intent) {

        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
        } else {
            if (!intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
                return;
            }

            // The key event is read from the standard media-button extra.
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");

            // Only the press is handled, so one click acts once and its release is ignored.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }

            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (!App.getInstance().isPlaying()) {
                        App.getInstance().playLastStationIfAllowed();
                        return;
                    }
                    // Breaking out of the switch leads to stopPlayback below; the play-pause
                    // toggle therefore stops playback when a station is already playing.
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    App.getInstance().playLastStationIfAllowed();
                    return;
                default:
                    return;
            }
        }

        // Reached for noisy audio, stop, pause, and play-pause while playing.
        App.getInstance().stopPlayback();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is logged and reported, so a bad intent does not crash the receiver.
        try {
            handleMediaIntent(context, intent);
            return;
        } catch (Exception ex) {
            Logger.error(logTag, "Error during handling intent", ex);
            ErrorReporter.error(ex, "Error during handling intent");
        }
    }
}
