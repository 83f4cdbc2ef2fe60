/*
 * Subclasses build a request with createRequestParcel, which writes the descriptor as the
 * interface token, then add their arguments and send it with transactAndRead. That call always
 * recycles the request and returns the reply parcel, which the caller then owns and must recycle.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Generic base class for proxy classes, holding a {@link android.os.IBinder}
 * and its interface descriptor.
 */
public class BinderProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override public IBinder asBinder() {
        return remote;
    }

    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Flag 0 makes a normal two-way call, and readException rethrows any exception the remote side
     * wrote into the reply; on a runtime exception the reply is recycled before rethrowing.
     */
    protected final Parcel transactAndRead(int command, Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            remote.transact(command, request, response, 0);
            response.readException();
        } catch (RuntimeException e) {
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return response;
    }
}
