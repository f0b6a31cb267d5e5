/*
 * Defines a Binder contract for telling another process about the icon's lifecycle and statistics,
 * and for fetching upload parameters from it. Stub is the receiving side: onTransact checks the
 * interface token, reads the arguments, calls the abstract method and writes the reply. Proxy is
 * the calling side: it writes the token and arguments in the same order, sends a blocking
 * transaction and rethrows any remote exception. asInterface returns the local object when the
 * binder lives in the same process and wraps it in a Proxy otherwise. Each method is matched by
 * its transaction code, which must be the same on both sides.
 */
package com.uc.woodpecker;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract interface IWoodPeckerEventCallback extends IInterface {
    public abstract void onPeckerShow() throws RemoteException;

    public abstract void onPeckerCreateFailed()
            throws RemoteException;

    public abstract void onPeckerHide() throws RemoteException;

    public abstract void onPeckerRemove() throws RemoteException;

    public abstract void onPeckerAfterUploadData()
            throws RemoteException;

    public abstract Map getUploadDataParms()
            throws RemoteException;

    public abstract void setStatisticsData(String key, int isSuccess)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            IWoodPeckerEventCallback {
        /**
         * Codes 1 to 7 identify the methods; Stub and Proxy must use the same value for each, and
         * changing one breaks callers in the other process.
         */
        static final int TRANSACTION_getUploadDataParms = 6;
        static final int TRANSACTION_onPeckerAfterUploadData = 5;
        static final int TRANSACTION_onPeckerCreateFailed = 2;
        static final int TRANSACTION_onPeckerHide = 3;
        static final int TRANSACTION_onPeckerRemove = 4;
        static final int TRANSACTION_onPeckerShow = 1;
        static final int TRANSACTION_setStatisticsData = 7;
        /**
         * Written as the token by every Proxy call and checked by enforceInterface; it is also the
         * key for the same-process lookup in asInterface.
         */
        private static final java.lang.String DESCRIPTOR = "com.uc.woodpecker.IWoodPeckerEventCallback";

        /**
         * Registering this object under the descriptor lets queryLocalInterface return it directly
         * when the caller is in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local implementation is returned as is, so calls skip
         * parceling; any other binder is wrapped in a Proxy.
         */
        public static IWoodPeckerEventCallback asInterface(IBinder binder) {
            IInterface iinterface;
            if (binder == null) {
                iinterface = null;
            } else {
                iinterface = binder
                        .queryLocalInterface(DESCRIPTOR);
                if ((iinterface == null)
                        || (!(iinterface instanceof IWoodPeckerEventCallback))) {
                    iinterface = new Proxy(binder);
                }
            }
            return (IWoodPeckerEventCallback) iinterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for every code handled here; unknown codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            switch (code) {
            // Answers the descriptor query without enforceInterface, since such a request carries
            // no token.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case TRANSACTION_onPeckerShow:
                data.enforceInterface(DESCRIPTOR);
                onPeckerShow();
                // writeNoException must come first because each Proxy method calls readException
                // before reading anything else.
                reply.writeNoException();
                break;
            case TRANSACTION_onPeckerCreateFailed:
                data.enforceInterface(DESCRIPTOR);
                onPeckerCreateFailed();
                reply.writeNoException();
                break;
            case TRANSACTION_onPeckerHide:
                data.enforceInterface(DESCRIPTOR);
                onPeckerHide();
                reply.writeNoException();
                break;
            case TRANSACTION_onPeckerRemove:
                data.enforceInterface(DESCRIPTOR);
                onPeckerRemove();
                reply.writeNoException();
                break;
            case TRANSACTION_onPeckerAfterUploadData:
                data.enforceInterface(DESCRIPTOR);
                onPeckerAfterUploadData();
                reply.writeNoException();
                break;
            case TRANSACTION_getUploadDataParms:
                data.enforceInterface(DESCRIPTOR);
                // The no-exception marker is written before the map, matching Proxy's
                // readException followed by readHashMap.
                Map map = getUploadDataParms();
                reply.writeNoException();
                reply.writeMap(map);
                break;
            case TRANSACTION_setStatisticsData:
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order Proxy writes them: string first, then int.
                String key = data.readString();
                int isSuccess = data.readInt();
                setStatisticsData(key, isSuccess);
                reply.writeNoException();
                break;
            default:
                result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }

        /**
         * Turns each method call into a blocking transaction on the remote binder, with flags 0,
         * and waits for the reply.
         */
        private static class Proxy implements IWoodPeckerEventCallback {
            private IBinder binder;

            Proxy(IBinder remote) {
                binder = remote;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void onPeckerShow() throws RemoteException {
                // Both parcels are taken from the pool and returned in finally, even when the
                // transaction or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data
                            .writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_onPeckerShow, data,
                            reply, 0);
                    // Rethrows, in this process, an exception the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPeckerCreateFailed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data
                            .writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_onPeckerCreateFailed,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPeckerHide() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data
                            .writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_onPeckerHide, data,
                            reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPeckerRemove() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data
                            .writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_onPeckerRemove,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onPeckerAfterUploadData() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data
                            .writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_onPeckerAfterUploadData,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Map getUploadDataParms() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data
                            .writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_getUploadDataParms,
                            data, reply, 0);
                    reply.readException();
                    // Reads the map with this class's loader; a null map written by the remote
                    // side comes back as null, which BugsReportController checks for.
                    return reply.readHashMap(getClass()
                            .getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setStatisticsData(String key, int isSuccess)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data
                            .writeInterfaceToken(DESCRIPTOR);
                    // The write order here must match the read order in onTransact: key, then
                    // isSuccess.
                    data.writeString(key);
                    data.writeInt(isSuccess);
                    binder.transact(Stub.TRANSACTION_setStatisticsData,
                            data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
