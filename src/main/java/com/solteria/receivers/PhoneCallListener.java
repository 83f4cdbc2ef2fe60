/*
 * Pauses playback while the phone rings or a call is active, and resumes the last station once the
 * line goes idle. pausedByCall records that the stop came from a call, so an idle state restarts
 * only playback that this listener stopped. disable blocks only the resume; a call still stops
 * playback.
 */
package com.solteria.receivers;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.solteria.App;
import com.solteria.services.MediaPlayerService;

public class PhoneCallListener extends PhoneStateListener implements ActivationListener {

    private MediaPlayerService service;
    private Boolean pausedByCall = false;
    private boolean enabled = true;

    public PhoneCallListener(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (App.getInstance().isPlaying()) {
                    App.getInstance().stopPlayback();
                    pausedByCall = true;
                }

                break;

            case TelephonyManager.CALL_STATE_IDLE:
                // Resuming also requires the service not to be playing already; while disabled,
                // pausedByCall stays set, so a later idle after enable can still resume.
                if (!service.isPlaying() && pausedByCall && enabled) {
                    App.getInstance().playLastStationIfAllowed();
                    pausedByCall = false;
                }
        }
    }
}
