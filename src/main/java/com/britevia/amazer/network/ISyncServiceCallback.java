/*
 * Defines the one-method binder interface that carries translation results, an errno and a result
 * string, back to whoever registered it through ISyncService.setCallback. Stub is the receiving
 * side, which decodes the transaction and calls onResultTranslate. Proxy is what the sending side
 * holds, writing both values into a Parcel and transacting. It follows the same pattern as
 * ISyncService, with its own descriptor and a single code, FIRST_CALL_TRANSACTION + 0.
 */
package com.britevia.amazer.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncServiceCallback extends IInterface {
    void onResultTranslate(int errno, String result) throws RemoteException;

    abstract class Stub extends Binder implements ISyncServiceCallback {
        private static final String DESCRIPTOR = "com.britevia.amazer.network.ISyncServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the Stub itself when the binder lives in this process, so a same-process
         * callback is invoked directly; otherwise it returns a Proxy.
         */
        public static ISyncServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISyncServiceCallback) {
                return (ISyncServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final int TRANSACTION_onResultTranslate = IBinder.FIRST_CALL_TRANSACTION +0;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResultTranslate: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // errno is read before result, matching the order in which Proxy writes them.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onResultTranslate(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISyncServiceCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResultTranslate(int errno, String result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errno);
                    data.writeString(result);
                    // Flags 0 requests a reply, so the sender waits until the receiver's
                    // onResultTranslate returns; a false result falls back to the default
                    // implementation when one is set.
                    boolean _status = remote.transact(Stub.TRANSACTION_onResultTranslate, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onResultTranslate(errno, result);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Kept apart from ISyncService's default; used when the receiver does not handle the
             * transaction.
             */
            public static ISyncServiceCallback defaultImpl;
        }

        /**
         * A second set throws IllegalStateException; null returns false without setting anything.
         */
        public static boolean setDefaultImpl(ISyncServiceCallback impl) {
            if (Stub.Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISyncServiceCallback getDefaultImpl() {
            return Stub.Proxy.defaultImpl;
        }

        public abstract void onResultTranslate(int errno, String result) throws RemoteException;

    }
}
