/*
 * A Binder interface with one call that takes no arguments, performAction(). LocationServiceStub
 * receives it in the serving process, and Proxy sends it from other processes. asInterface returns
 * the local object when the binder lives in the caller's process and wraps a remote binder in
 * Proxy otherwise. Both sides must agree on the descriptor and the transaction code.
 */
package com.talsaro.location.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the run service (RejoiceService), as the location monitor service calls it
 * to keep it alive.
 */
public interface ILocationService extends IInterface {

    void performAction() throws RemoteException;

    abstract class LocationServiceStub extends Binder implements ILocationService {
        private static final String DESCRIPTOR = "com.talsaro.location.aidl.ILocationService";
        static final int TRANSACTION_performAction = IBinder.FIRST_CALL_TRANSACTION;

        public LocationServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, as from a failed bind, gives null, so callers must check the result.
         */
        public static ILocationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocationService) {
                return (ILocationService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_performAction) {
                // The parcel carries only the interface token, because performAction has no
                // arguments.
                data.enforceInterface(DESCRIPTOR);
                performAction();
                // Without this the proxy's readException would not find the expected header.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILocationService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void performAction() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A synchronous call: the thread waits for the remote performAction to finish.
                    remote.transact(TRANSACTION_performAction, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are returned even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
