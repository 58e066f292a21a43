/*
 * A hand-written Binder interface with one call, enterForeground(int). On the service side,
 * LocationMonitorStub decodes each incoming transaction and calls the subclass's enterForeground.
 * On the caller side, Proxy writes the descriptor token and then the int, and waits for the reply.
 * asInterface chooses between the two: it returns the object itself inside one process and a Proxy
 * across processes. Proxy.enterForeground and onTransact must keep the same descriptor,
 * transaction code and write/read order.
 */
package com.talsaro.location.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the location monitor service, as the run service (RejoiceService) calls it
 * with its notification id.
 */
public interface ILocationMonitorService extends IInterface {

    void enterForeground(int notificationId) throws RemoteException;

    abstract class LocationMonitorStub extends Binder implements ILocationMonitorService {
        /**
         * Both sides must use this exact string: enforceInterface rejects a parcel whose token
         * differs.
         */
        private static final String DESCRIPTOR = "com.talsaro.location.aidl.ILocationMonitorService";
        static final int TRANSACTION_enterForeground = IBinder.FIRST_CALL_TRANSACTION;

        public LocationMonitorStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILocationMonitorService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the stub itself, so the call runs directly with no
            // parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocationMonitorService) {
                return (ILocationMonitorService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_enterForeground) {
                // Reads happen in the order the proxy wrote: first the token checked here, then
                // the id.
                data.enforceInterface(DESCRIPTOR);
                enterForeground(data.readInt());
                // Marks the reply as clean so that the proxy's readException has nothing to
                // rethrow.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILocationMonitorService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void enterForeground(int notificationId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(notificationId);
                    // Flags 0 makes the call synchronous: it blocks until the remote onTransact
                    // returns.
                    remote.transact(TRANSACTION_enterForeground, data, reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including a RemoteException
                    // thrown from transact.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
