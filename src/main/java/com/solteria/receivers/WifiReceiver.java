/*
 * Stops and restarts playback as network connectivity changes, judged through MediaPlayerService's
 * hasWifi and hasInternet. With wifi_only on, losing wifi stops playback; otherwise playback stops
 * only when both wifi and internet are gone. stoppedByWifi records that this receiver made the
 * stop, and a later connection restarts the last station only then, and only while enabled. Any
 * exception is logged and dropped.
 */
package com.solteria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.solteria.App;
import com.solteria.Settings;
import com.solteria.services.MediaPlayerService;

import unnamed.Logger;
import unnamed.ErrorReporter;

public class WifiReceiver extends BroadcastReceiver implements ActivationListener {

    private static String TAG = WifiReceiver.class.getSimpleName();

    private MediaPlayerService service;
    private boolean stoppedByWifi;
    /**
     * Starts false, so nothing is resumed until enable is called, though stopping still happens.
     */
    private boolean enabled;
    private Settings settings;

    public WifiReceiver(MediaPlayerService service) {
        this.service = service;
        settings = new Settings(service);
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager)App.getInstance().getSystemService(Context.WIFI_SERVICE);

        ErrorReporter.log("Received wifi change");
        try {
            Boolean wifiOnly = settings.getBoolean("wifi_only", false);

            if (wifiOnly) {
                ErrorReporter.log("Can play  only via WIFI");

                if (!service.hasWifi()) {
                    ErrorReporter.log("Wifi is not connected");

                    // When App.ready is true, losing wifi returns without stopping and without
                    // setting stoppedByWifi.
                    if (App.getInstance().ready) {
                        return;
                    }

                    App.getInstance().stopPlayback();
                    ErrorReporter.log("Stop playing");
                    stoppedByWifi = true;
                } else {
                    ErrorReporter.log("WIFI is connected");

                    if (stoppedByWifi) {

                        if (enabled) {
                            App.getInstance().playLastStationIfAllowed();
                            ErrorReporter.log("Start playing last station");

                            // If the first start attempt leaves the service not playing, one more
                            // attempt is made.
                            if (!service.isPlaying()) {
                                App.getInstance().playLastStationIfAllowed();
                            }

                            // Cleared only when a resume is attempted; while disabled it stays
                            // set, so a later event can still resume.
                            stoppedByWifi = false;
                        }
                    }
                }
            } else {
                ErrorReporter.log("Can play  via WIFI and mobile");

                if (!service.hasWifi() && !service.hasInternet()) {

                    // Connectivity is queried a second time; if either link came back between the
                    // two checks, nothing is stopped.
                    if (service.hasWifi() || service.hasInternet()) {
                        return;
                    }

                    ErrorReporter.log("Stop");
                    App.getInstance().stopPlayback();
                    stoppedByWifi = true;
                } else {
                    ErrorReporter.log("Connected to wifi and mobile");

                    // Same resume rule as the wifi-only branch, but with a single start attempt.
                    if (stoppedByWifi) {
                        if (enabled) {
                            ErrorReporter.log("Play");
                            App.getInstance().playLastStationIfAllowed();
                            stoppedByWifi = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error in onReceive", e);
        }
    }
}
