/*
 * Carries a single int state-change callback across Android Binder IPC. A caller wraps an IBinder
 * with Stub.asInterface, and calls on the returned Proxy put the int into a Parcel after the
 * interface token and send it as transaction FIRST_CALL_TRANSACTION. On the receiving side
 * Stub.onTransact checks the token, reads the int back and calls the subclass's
 * onServiceStateChange. Default does nothing on each call, and a fallback registered once through
 * setDefaultImpl serves calls the remote side does not handle.
 */
package com.elmeno.uhf.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceStateListener extends IInterface {
    void onServiceStateChange(int state) throws RemoteException;

    /** Default implementation for IServiceStateListener. */
    class Default implements IServiceStateListener {
        @Override
        public void onServiceStateChange(int state) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements IServiceStateListener {
        /**
         * Both ends must use the same string: Proxy writes it as the interface token and
         * onTransact enforces it, so any mismatch fails every call.
         */
        private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IServiceStateListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IServiceStateListener interface, generating a
         * proxy if needed.
         */
        public static IServiceStateListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so that object is
            // called directly; otherwise a Proxy marshals each call over the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IServiceStateListener))) {
                return ((IServiceStateListener) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    {
                        reply.writeString(descriptor);
                        return true;
                    }
            }
            switch (code) {
                case TRANSACTION_onServiceStateChange:
                    {
                        // Throws SecurityException if the Parcel's leading token is not this
                        // descriptor, before the int is read.
                        data.enforceInterface(descriptor);
                        int _arg0;
                        _arg0 = data.readInt();
                        this.onServiceStateChange(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                default:
                    {
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class Proxy implements IServiceStateListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onServiceStateChange(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    // Flag 0 makes this a two-way call that blocks until the receiver replies;
                    // transact returns false when the receiver's onTransact did not handle the
                    // code, and only then, with a registered fallback, is the call served locally
                    // instead.
                    boolean _status =
                            mRemote.transact(Stub.TRANSACTION_onServiceStateChange, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onServiceStateChange(state);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // Both Parcels come from the pool through obtain, so they are handed back in
                    // finally even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static IServiceStateListener sDefaultImpl;
        }

        static final int TRANSACTION_onServiceStateChange = (FIRST_CALL_TRANSACTION + 0);

        /**
         * A second call after a successful one throws IllegalStateException, and a null argument
         * registers nothing and returns false; the fallback is static, so it covers every Proxy in
         * the process.
         */
        public static boolean setDefaultImpl(IServiceStateListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IServiceStateListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
