/*
 * Carries one Parcelable and a sticky flag between processes through Binder, then republishes it
 * on the default EventBus in the receiving process. A caller wraps a remote IBinder with
 * asInterface. The proxy writes the flag, the object's class name and its parcel body. The stub's
 * onTransact reads them back in the same order, loads the class, rebuilds the object through its
 * public static CREATOR and passes it to transact, which posts it. A separate connect call sends a
 * token binder that arrives in onConnect, which ignores it unless a subclass overrides it.
 */
package com.evvolor.pronetcut.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import de.greenrobot.event.EventBus;

public interface ParcelableTransfer extends IInterface {

    /**
     * The proxy marshals this call to the remote binder, while the stub posts the object locally;
     * sticky picks postSticky over post.
     */
    void transact(boolean sticky, Parcelable parcelable) throws RemoteException;

    public static class ParcelableTransferStub extends Binder implements
            ParcelableTransfer {

        /**
         * Blocking call that delivers the token to the remote stub's onConnect;
         * reply.readException rethrows any exception the remote side wrote, and both parcels are
         * recycled in finally even on failure.
         */
        public static void connect(IBinder binder, IBinder token)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(token);
                binder.transact(TRANSACTION_onConnect, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        /**
         * Written first in every call and checked by enforceInterface on receipt, so both sides
         * must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.lionmobi.powerwifi.service.ParcelableTransfer";

        /**
         * Cast an IBinder object into a ParcelableTransfer, creating a
         * proxy if the object is not local.
         */
        public static ParcelableTransfer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder living in this process returns its stub directly and calls skip
            // marshalling; any other binder gets a proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ParcelableTransfer))) {
                return ((ParcelableTransfer) iin);
            }
            return new ParcelableTransferProxy(obj);
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION so they don't collide with system codes such as
         * INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_transact = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onConnect = IBinder.FIRST_CALL_TRANSACTION + 1;

        public void onConnect(ParcelableTransfer transfer) {

        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for this binder's descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_transact: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Read order must match what the proxy wrote: int flag, class name, then the
                    // object's own body.
                    _arg0 = (0 != data.readInt());
                    String clazzName = data.readString();
                    Class<?> clazz = null;
                    try {
                        // Passing false loads the class without initializing it; static
                        // initialization happens when CREATOR is read below.
                        clazz = Class.forName(clazzName, false,
                                ParcelableTransferStub.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(clazzName + " not found.");
                    }
                    if (!Parcelable.class.isAssignableFrom(clazz)) {
                        throw new RuntimeException(clazzName + " is not Parcelable.");
                    }

                    Parcelable.Creator<?> creator = null;
                    try {
                        // getField finds only public fields, so a class whose CREATOR is not
                        // public fails here with NoSuchFieldException.
                        Object creatorField = clazz.getField("CREATOR").get(clazz);
                        if (!(creatorField instanceof Parcelable.Creator)) {
                            throw new RuntimeException(clazzName + " not found CREATOR.");
                        }
                        creator = (Parcelable.Creator<?>) creatorField;
                    } catch (NoSuchFieldException e) {
                        throw new RuntimeException(clazzName + " not found CREATOR.");
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(clazzName + " not found CREATOR.");
                    }

                    // The creator consumes the rest of the parcel, so it must read exactly what
                    // the sender's writeToParcel wrote.
                    Object created = creator.createFromParcel(data);
                    if (!(created instanceof Parcelable)) {
                        throw new RuntimeException(clazzName + " is not Parcelable.");
                    }
                    Parcelable _arg1 = (Parcelable) created;
                    // Dispatches to this object's transact, the EventBus post below, or to a
                    // subclass override.
                    this.transact(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    onConnect(asInterface(data.readStrongBinder()));

                    return true;
                }
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class ParcelableTransferProxy implements
                ParcelableTransfer {
            private IBinder remote;

            public ParcelableTransferProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void transact(boolean sticky, Parcelable parcelable)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((sticky ? 1 : 0));
                    // The receiver uses this name to find the CREATOR, so the class must be
                    // loadable by the stub's class loader.
                    data.writeString(parcelable.getClass().getName());
                    parcelable.writeToParcel(data, 0);
                    // Flags 0 makes this a two-way call that blocks until the remote onTransact
                    // returns.
                    remote.transact(TRANSACTION_transact, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

        }

        @Override
        public void transact(boolean sticky, Parcelable parcelable)
                throws RemoteException {
            if (sticky) {
                EventBus.getDefault().postSticky(parcelable);
            } else {
                EventBus.getDefault().post(parcelable);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }
}
