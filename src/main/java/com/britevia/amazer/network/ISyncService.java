/*
 * Defines the binder interface between a client and the app service: setCallback registers an
 * ISyncServiceCallback, and translate sends a text plus a language. Stub is the service-side base
 * that unpacks incoming transactions by code and calls its own methods. Proxy is the client side,
 * which packs the arguments into Parcels and sends them over an IBinder, and asInterface picks
 * between the two. Both ends must use the same transaction codes and argument order, and an
 * optional default implementation takes calls the remote end does not handle.
 */
package com.britevia.amazer.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncService extends IInterface {

    void setCallback(ISyncServiceCallback iCallback) throws RemoteException;
    void translate(String text, String language) throws RemoteException;

    abstract class Stub extends Binder implements ISyncService {
        /**
         * Interface token that Proxy writes and enforceInterface checks; both ends must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.britevia.amazer.network.ISyncService";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when the binder
            // is used in its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that sends each call through transact.
         */
        public static ISyncService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISyncService) {
                return (ISyncService) iin;
            }
            return new ISyncService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: startTradeEngine 0, setCallback 1,
         * translate 2. The remote Stub must map the same numbers.
         */
        static final int TRANSACTION_startTradeEngine = IBinder.FIRST_CALL_TRANSACTION +0;
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION +1;
        static final int TRANSACTION_translate = IBinder.FIRST_CALL_TRANSACTION +2;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startTradeEngine: {
                    // enforceInterface throws when the Parcel's token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.startTradeEngine();
                    reply.writeNoException();
                    // The boolean result travels as an int, 1 for true and 0 for false.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ISyncServiceCallback _arg0;
                    // The callback arrives as a raw binder and is wrapped by the callback Stub's
                    // asInterface, so a null binder becomes a null callback.
                    _arg0 = ISyncServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.setCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_translate: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Arguments are read in the order Proxy writes them: text, then language.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.translate(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unrecognised codes go to Binder.onTransact, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISyncService {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setCallback(ISyncServiceCallback iCallback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder((((iCallback!=null))?(iCallback.asBinder()):(null)));
                    // Flags 0 makes this a two-way call that waits for the reply; if transact
                    // returns false and a default implementation is set, the call goes there
                    // instead.
                    boolean _status = remote.transact(Stub.TRANSACTION_setCallback, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setCallback(iCallback);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void translate(String text, String language) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeString(language);
                    boolean _status = remote.transact(Stub.TRANSACTION_translate, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().translate(text, language);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by every proxy of this interface and set through Stub.setDefaultImpl.
             */
            public static ISyncService defaultImpl;
        }

        /**
         * Can be set at most once: a second set throws IllegalStateException, and passing null
         * returns false and leaves it unset.
         */
        public static boolean setDefaultImpl(ISyncService impl) {
            if (ISyncService.Stub.Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                ISyncService.Stub.Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ISyncService getDefaultImpl() {
            return ISyncService.Stub.Proxy.defaultImpl;
        }


        /**
         * Reached through its own transaction code; ISyncService does not declare it, so Proxy has
         * no method for it.
         */
        public abstract boolean startTradeEngine() throws RemoteException;

        public abstract void setCallback(ISyncServiceCallback iCallback) throws RemoteException;

    }
}
