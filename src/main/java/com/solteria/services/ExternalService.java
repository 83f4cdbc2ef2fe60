package com.solteria.services;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solteria.App;

/**
 * Binding returns null, and the last station starts playing on creation.
 */
public class ExternalService extends MediaPlayerService implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so it replaces any handler the superclass installed, and
        // passes each exception on to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        playStation(App.getInstance().getLastStation());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
            Intent i = new Intent();
        i.setAction("com.solteria.broadcast");
            i.putExtra("HighScore",1000);
            sendBroadcast(i);
            Log.e("SSIJ", "LIPA", e);
            // The replaced handler reports the crash and ends the process; else it ends here.
            if (previousHandler != null) previousHandler.uncaughtException(thread, e);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
}
