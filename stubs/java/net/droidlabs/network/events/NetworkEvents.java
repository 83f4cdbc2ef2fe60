/*
 * Stand-in for droidlabs' network-events library (not served): while registered it listens to the
 * system's connectivity broadcasts and posts a ConnectivityChangedEvent with the new state
 * (Wi-Fi, mobile or offline; it makes no internet check of its own) on the given EventBus.
 */
package net.droidlabs.network.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.greenrobot.event.EventBus;

import unnamed.ConnectivityChangedEvent;

public class NetworkEvents {

    private final Context context;
    private final EventBus bus;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bus.post(new ConnectivityChangedEvent(status()));
        }
    };

    public NetworkEvents(Context context, EventBus bus) {
        this.context = context;
        this.bus = bus;
    }

    public void register() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private ConnectivityStatus status() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectivityStatus.OFFLINE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityStatus.WIFI_CONNECTED : ConnectivityStatus.MOBILE_CONNECTED;
    }
}
