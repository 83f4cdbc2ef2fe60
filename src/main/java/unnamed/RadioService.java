/*
 * Declares a binder interface that fetches lyrics for an artist and title, and a client-side Proxy
 * that writes both strings into a parcel, sends them as the first transaction code and reads one
 * string back. asInterface wraps any non-null binder and gives null for a null one.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The lyrics service of the companion package, reached through its binder.
 */
public interface RadioService extends android.os.IInterface {

    String DESCRIPTOR = "com.solteria.extra.RadioService";

    String getLyrics(String artist, String title) throws RemoteException;

    static RadioService asInterface(IBinder binder) {
        return binder == null ? null : new Proxy(binder);
    }

    final class Proxy extends BinderProxy implements RadioService {

        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        @Override
        public String getLyrics(String artist, String title) throws RemoteException {
            Parcel request = createRequestParcel();
            // Artist is written before title, so the remote side must read them in that order.
            request.writeString(artist);
            request.writeString(title);
            Parcel response = transactAndRead(IBinder.FIRST_CALL_TRANSACTION, request);
            try {
                return response.readString();
            } finally {
                // Recycling in finally returns the response parcel even when readString throws.
                response.recycle();
            }
        }
    }
}
