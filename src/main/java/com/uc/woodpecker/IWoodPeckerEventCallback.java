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

    public abstract void setStatisticsData(String paramString, int paramInt)
            throws RemoteException;

    public static abstract class Stub extends Binder implements
            IWoodPeckerEventCallback {
        static final int TRANSACTION_getUploadDataParms = 6;
        static final int TRANSACTION_onPeckerAfterUploadData = 5;
        static final int TRANSACTION_onPeckerCreateFailed = 2;
        static final int TRANSACTION_onPeckerHide = 3;
        static final int TRANSACTION_onPeckerRemove = 4;
        static final int TRANSACTION_onPeckerShow = 1;
        static final int TRANSACTION_setStatisticsData = 7;
        private static final java.lang.String DESCRIPTOR = "com.uc.woodpecker.IWoodPeckerEventCallback";

        public Stub() {
            attachInterface(this, "com.uc.woodpecker.IWoodPeckerEventCallback");
        }

        public static IWoodPeckerEventCallback asInterface(IBinder binder) {
            IInterface iinterface;
            if (binder == null) {
                iinterface = null;
            } else {
                iinterface = binder
                        .queryLocalInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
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

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            switch (code) {
            case 1598968902:
                reply.writeString("com.uc.woodpecker.IWoodPeckerEventCallback");
                break;
            case 1:
                data.enforceInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
                onPeckerShow();
                reply.writeNoException();
                break;
            case 2:
                data.enforceInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
                onPeckerCreateFailed();
                reply.writeNoException();
                break;
            case 3:
                data.enforceInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
                onPeckerHide();
                reply.writeNoException();
                break;
            case 4:
                data.enforceInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
                onPeckerRemove();
                reply.writeNoException();
                break;
            case 5:
                data.enforceInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
                onPeckerAfterUploadData();
                reply.writeNoException();
                break;
            case 6:
                data.enforceInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
                Map map = getUploadDataParms();
                reply.writeNoException();
                reply.writeMap(map);
                break;
            case 7:
                data.enforceInterface("com.uc.woodpecker.IWoodPeckerEventCallback");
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

        private static class Proxy implements IWoodPeckerEventCallback {
            private IBinder binder;

            Proxy(IBinder paramIBinder) {
                binder = paramIBinder;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void onPeckerShow() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.uc.woodpecker.IWoodPeckerEventCallback");
                    binder.transact(Stub.TRANSACTION_onPeckerShow, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onPeckerCreateFailed() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.uc.woodpecker.IWoodPeckerEventCallback");
                    binder.transact(Stub.TRANSACTION_onPeckerCreateFailed,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onPeckerHide() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.uc.woodpecker.IWoodPeckerEventCallback");
                    binder.transact(Stub.TRANSACTION_onPeckerHide, localParcel1,
                            localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onPeckerRemove() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.uc.woodpecker.IWoodPeckerEventCallback");
                    binder.transact(Stub.TRANSACTION_onPeckerRemove,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void onPeckerAfterUploadData() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.uc.woodpecker.IWoodPeckerEventCallback");
                    binder.transact(Stub.TRANSACTION_onPeckerAfterUploadData,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public Map getUploadDataParms() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.uc.woodpecker.IWoodPeckerEventCallback");
                    binder.transact(Stub.TRANSACTION_getUploadDataParms,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                    Map localMap = localParcel2.readHashMap(getClass()
                            .getClassLoader());

                    return localMap;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            public void setStatisticsData(String key, int isSuccess)
                    throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1
                            .writeInterfaceToken("com.uc.woodpecker.IWoodPeckerEventCallback");
                    localParcel1.writeString(key);
                    localParcel1.writeInt(isSuccess);
                    binder.transact(Stub.TRANSACTION_setStatisticsData,
                            localParcel1, localParcel2, 0);
                    localParcel2.readException();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }
}
