/*
 * Queries ConnectivityManager for the active network on every call, so each answer reflects the
 * moment of asking and nothing is cached.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Answers whether the device has a connection now, and whether it is Wi-Fi. */
public class ConnectivityMonitor {

    private final ConnectivityManager connectivityManager;

    public ConnectivityMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean hasInternet() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network returns null, which counts as no connection.
        return info != null && info.isConnected();
    }

    public boolean hasWifi() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only a connected active network of type Wi-Fi counts, so a connected mobile network
        // gives false here but true in hasInternet.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
