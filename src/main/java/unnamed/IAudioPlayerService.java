/*
 * Defines the player operations reachable over Binder, together with both ends of the call. Stub
 * turns incoming transactions into calls on a concrete implementation, and Proxy turns method
 * calls into transactions on a binder. Each operation has a fixed transaction code counted up from
 * FIRST_CALL_TRANSACTION. Both sides must write and read the parcel fields in the same order for a
 * code to mean the same call. asInterface returns the registered local object when there is one
 * and wraps the binder in a Proxy otherwise.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The audio process's player, as an AIDL interface written by hand: AudioPlayerService serves a
 * Stub, MediaPlayerService binds with the action "com.solteria.services.IAudioPlayerService" and
 * calls it through Stub.asInterface (the Stub itself in one process, a Proxy across processes).
 */
public interface IAudioPlayerService extends IInterface {

    /**
     * Checked by enforceInterface in onTransact, so a request written for another interface is
     * rejected before any method runs.
     */
    String DESCRIPTOR = "com.solteria.services.IAudioPlayerService";

    void play(int stationId) throws RemoteException;

    void stop() throws RemoteException;

    /** The "Artist - Title" playing now; empty when nothing plays. */
    String getStatus() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean isSeekable() throws RemoteException;

    int getPosition() throws RemoteException;

    void shutdown() throws RemoteException;

    abstract class Stub extends Binder implements IAudioPlayerService {

        /**
         * The codes are positional: inserting an operation shifts every code after it, so both
         * ends must be built from this same list.
         */
        static final int PLAY = FIRST_CALL_TRANSACTION;
        static final int STOP = FIRST_CALL_TRANSACTION + 1;
        static final int GET_STATUS = FIRST_CALL_TRANSACTION + 2;
        static final int GET_AUDIO_SESSION_ID = FIRST_CALL_TRANSACTION + 3;
        static final int IS_READY = FIRST_CALL_TRANSACTION + 4;
        static final int IS_SEEKABLE = FIRST_CALL_TRANSACTION + 5;
        static final int GET_POSITION = FIRST_CALL_TRANSACTION + 6;
        /**
         * SHUTDOWN must stay the highest code, because onTransact treats the range from PLAY to
         * SHUTDOWN as its own and routes the default case to shutdown.
         */
        static final int SHUTDOWN = FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAudioPlayerService asInterface(IBinder binder) {
            // A null binder, for example from a bind that never connected, gives null rather than
            // a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAudioPlayerService) {
                return (IAudioPlayerService) local;
            }
            // A binder without a local IAudioPlayerService is wrapped, and its calls then go
            // through transact and may throw RemoteException.
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside this range, such as Binder's own interface, ping or dump codes, are
            // left to the base class.
            if (code < PLAY || code > SHUTDOWN) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case PLAY:
                    play(data.readInt());
                    // The no-exception marker is written before any result value, as in the usual
                    // AIDL reply layout, so results always follow it.
                    reply.writeNoException();
                    break;
                case STOP:
                    stop();
                    reply.writeNoException();
                    break;
                case GET_STATUS:
                    String status = getStatus();
                    reply.writeNoException();
                    reply.writeString(status);
                    break;
                case GET_AUDIO_SESSION_ID:
                    int sessionId = getAudioSessionId();
                    reply.writeNoException();
                    reply.writeInt(sessionId);
                    break;
                case IS_READY:
                    boolean ready = isReady();
                    reply.writeNoException();
                    // Booleans travel as the int 1 or 0, and Proxy reads any nonzero value as
                    // true.
                    reply.writeInt(ready ? 1 : 0);
                    break;
                case IS_SEEKABLE:
                    boolean seekable = isSeekable();
                    reply.writeNoException();
                    reply.writeInt(seekable ? 1 : 0);
                    break;
                case GET_POSITION:
                    int position = getPosition();
                    reply.writeNoException();
                    reply.writeInt(position);
                    break;
                // Given the range check above, only SHUTDOWN can reach this case.
                default:
                    shutdown();
                    reply.writeNoException();
            }
            // Returning true tells Binder that this code was handled.
            return true;
        }

        /**
         * Each method takes a request parcel from createRequestParcel, writes any arguments, sends
         * it with transactAndRead under its code, then reads the result from the reply and
         * recycles it.
         */
        private static final class Proxy extends BinderProxy implements IAudioPlayerService {

            Proxy(IBinder remote) {
                super(remote, DESCRIPTOR);
            }

            @Override
            public void play(int stationId) throws RemoteException {
                Parcel request = createRequestParcel();
                request.writeInt(stationId);
                // The reply carries no value but is still recycled so that its parcel returns to
                // the pool.
                transactAndRead(PLAY, request).recycle();
            }

            @Override
            public void stop() throws RemoteException {
                transactAndRead(STOP, createRequestParcel()).recycle();
            }

            @Override
            public String getStatus() throws RemoteException {
                Parcel reply = transactAndRead(GET_STATUS, createRequestParcel());
                try {
                    return reply.readString();
                } finally {
                    // The reply is recycled even when reading the string fails.
                    reply.recycle();
                }
            }

            @Override
            public int getAudioSessionId() throws RemoteException {
                return readInt(GET_AUDIO_SESSION_ID);
            }

            @Override
            public boolean isReady() throws RemoteException {
                return readInt(IS_READY) != 0;
            }

            @Override
            public boolean isSeekable() throws RemoteException {
                return readInt(IS_SEEKABLE) != 0;
            }

            @Override
            public int getPosition() throws RemoteException {
                return readInt(GET_POSITION);
            }

            @Override
            public void shutdown() throws RemoteException {
                transactAndRead(SHUTDOWN, createRequestParcel()).recycle();
            }

            /**
             * Used by every call whose reply is a single int, including the two boolean ones.
             */
            private int readInt(int code) throws RemoteException {
                Parcel reply = transactAndRead(code, createRequestParcel());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
