// Stand-in for Play services' GoogleApiClient (not served): its connection listener types.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}
