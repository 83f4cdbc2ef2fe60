/*
 * Stops playback when a headset is unplugged, if the stopPlayHeadSetOff setting is on. The state
 * extra is 0 for unplugged. Plugged in (1) or missing (-1) falls through the switch with no
 * effect. enable and disable are empty, so this receiver reacts the same whatever its activation
 * state.
 */
package com.solteria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.solteria.App;
import com.solteria.Settings;
import com.solteria.services.MediaPlayerService;

public class HeadsetReceiver extends BroadcastReceiver implements ActivationListener {

    private Settings settings;

    public HeadsetReceiver(MediaPlayerService service) {
        settings = new Settings(service);
    }

    @Override
    public void enable() {

    }

    @Override
    public void disable() {

    }

    public void onReceive(Context context, Intent intent) {
        final String intentAction=intent.getAction();

        if(intentAction.equalsIgnoreCase(AudioManager.ACTION_HEADSET_PLUG)) {
            Integer headsetIsPlugged=intent.getIntExtra("state",-1);
            Boolean stopPlayback=settings.getBoolean("stopPlayHeadSetOff", false);

            switch (headsetIsPlugged) {
                case 0:
                    if (stopPlayback) {
                        App.getInstance().stopPlayback();
                    }
                    break;
            }
        }
    }
}
