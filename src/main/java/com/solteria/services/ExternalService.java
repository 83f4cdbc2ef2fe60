package com.solteria.services;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solteria.App;

/**
 * Binding returns null, and the last station starts playing on creation.
 */
public class ExternalService extends MediaPlayerService implements Thread.UncaughtExceptionHandler {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so it replaces any handler the superclass installed.
        Thread.setDefaultUncaughtExceptionHandler(this);
        playStation(App.getInstance().getLastStation());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
            Intent i = new Intent();
        i.setAction("com.solteria.broadcast");
            i.putExtra("HighScore",1000);
            sendBroadcast(i);
            Log.e("SSIJ", "LIPA");
            // Ends the whole process right after the broadcast.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
}
