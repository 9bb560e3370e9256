/*
 * Declares a Binder IPC interface with five int-returning calls, plus a hand-written Stub whose
 * Proxy sends each call as a Parcel transaction. asInterface returns the local object when the
 * binder lives in the same process, and otherwise wraps the remote binder in a Proxy. Every proxy
 * method writes the same interface token, then its argument, sends a fixed transaction code and
 * reads an int reply. These codes and the argument order must match what the service side expects.
 */
package app.aldato;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AldaToService extends IInterface {

    int getLevel(int profile) throws RemoteException;
    int getProfileValue(int type) throws RemoteException;
    int getStatus() throws RemoteException;
    int setEnabled(boolean enabled) throws RemoteException;
    int setLevel(int level) throws RemoteException;

    static abstract class Stub extends Binder implements AldaToService {

        /**
         * A null binder gives null. The local lookup succeeds only for an object registered under
         * the same descriptor in this process, and its result is used only if it implements this
         * interface.
         */
        public static AldaToService asInterface(IBinder binder) {

            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.enhance.gameservice.IAldaToService");
            if (local != null && (local instanceof AldaToService)) {
                return (AldaToService) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements AldaToService {

            /**
             * The binder that every transaction goes to, returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return remote;
            }
            @Override
            public int getLevel(int type) throws RemoteException {
                // All proxy methods share this pattern. Both parcels come from the pool and are
                // recycled in finally, even when transact or readException throws. readException
                // rethrows any exception the remote side wrote into the reply, before the int
                // result is read. Flag 0 makes this a blocking two-way call.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.enhance.gameservice.IAldaToService");
                    data.writeInt(type);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getProfileValue(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.enhance.gameservice.IAldaToService");
                    data.writeInt(type);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.enhance.gameservice.IAldaToService");
                    // No argument follows the token for this call.
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setEnabled(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.enhance.gameservice.IAldaToService");
                    // A boolean is sent as an int, 1 for true and 0 for false.
                    data.writeInt(enabled ? 1 : 0);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setLevel(int level) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.enhance.gameservice.IAldaToService");
                    data.writeInt(level);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
