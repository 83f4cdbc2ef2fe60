/*
 * After boot, reschedules the alarm from stored preferences through AlarmScheduler and then calls
 * App's exitApp.
 */
package com.solteria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solteria.App;

import unnamed.AlarmScheduler;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new AlarmScheduler(context).scheduleAlarm();

        App.getInstance().exitApp();
    }
}
