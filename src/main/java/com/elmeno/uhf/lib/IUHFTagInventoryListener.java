/*
 * Delivers batches of TagInfo objects to a listener over Binder, within one process or across two.
 * Stub.asInterface returns the local object when the binder is in this process and otherwise a
 * Proxy. Proxy.onReadingResult writes the array into a Parcel under transaction code
 * FIRST_CALL_TRANSACTION, and Stub.onTransact rebuilds it and hands it to the subclass's
 * onReadingResult. A fallback registered once through setDefaultImpl receives a call the remote
 * side does not handle, and Default ignores every batch.
 */
package com.elmeno.uhf.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUHFTagInventoryListener extends IInterface {
    void onReadingResult(TagInfo[] infos) throws RemoteException;

    /** Default implementation for IUHFTagInventoryListener. */
    class Default implements IUHFTagInventoryListener {
        @Override
        public void onReadingResult(TagInfo[] infos) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements IUHFTagInventoryListener {
        /**
         * Descriptor written as the token by the Proxy and checked by onTransact; both ends need
         * the same string.
         */
        private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IUHFTagInventoryListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Lets queryLocalInterface in asInterface return this object directly for callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IUHFTagInventoryListener interface, generating a
         * proxy if needed.
         */
        public static IUHFTagInventoryListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUHFTagInventoryListener))) {
                return ((IUHFTagInventoryListener) iin);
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
                case TRANSACTION_onReadingResult:
                    {
                        data.enforceInterface(descriptor);
                        TagInfo[] _arg0;
                        // Each element is recreated through TagInfo's CREATOR; a null array sent
                        // by the Proxy arrives as null, not as an empty array.
                        _arg0 = data.createTypedArray(TagInfo.CREATOR);
                        this.onReadingResult(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                default:
                    {
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }

        private static class Proxy implements IUHFTagInventoryListener {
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
            public void onReadingResult(TagInfo[] infos) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 writes the elements for a plain call; a null infos is encoded as
                    // length -1.
                    _data.writeTypedArray(infos, 0);
                    boolean _status =
                            mRemote.transact(
                                    Stub.TRANSACTION_onReadingResult, _data, _reply, 0);
                    // A false transact result means the receiving onTransact did not recognise the
                    // code; only then does a registered fallback get the same array.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onReadingResult(infos);
                        return;
                    }
                    // Rethrows here any exception the receiving side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static IUHFTagInventoryListener sDefaultImpl;
        }

        static final int TRANSACTION_onReadingResult = (FIRST_CALL_TRANSACTION + 0);

        /**
         * The fallback is static across all Proxy objects; a second registration throws
         * IllegalStateException, and null returns false without registering anything.
         */
        public static boolean setDefaultImpl(IUHFTagInventoryListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IUHFTagInventoryListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
