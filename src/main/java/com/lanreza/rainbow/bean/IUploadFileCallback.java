package com.lanreza.rainbow.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 上传服务回调（AIDL 接口，手写的 Binder Stub/Proxy）
 */
public interface IUploadFileCallback extends IInterface
{
    void onUploadSuccess(UploadMasterInfo info) throws RemoteException;

    void onUploadFailed(UploadMasterInfo info, String message) throws RemoteException;

    void onUploadStopped(UploadMasterInfo info) throws RemoteException;

    void onUploadProgress(UploadMasterInfo info, long current, long total) throws RemoteException;

    void onUploadStart(UploadMasterInfo info) throws RemoteException;

    void onUploadActionResult(UploadMasterInfo info, String message) throws RemoteException;

    abstract class Stub extends Binder implements IUploadFileCallback
    {
        private static final String DESCRIPTOR = "com.lanreza.rainbow.bean.IUploadFileCallback";

        static final int TRANSACTION_onUploadSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onUploadFailed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onUploadStopped = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onUploadProgress = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onUploadStart = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onUploadActionResult = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUploadFileCallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUploadFileCallback)
            {
                return (IUploadFileCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onUploadSuccess || code > TRANSACTION_onUploadActionResult)
            {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            UploadMasterInfo info = data.readInt() != 0 ? UploadMasterInfo.CREATOR.createFromParcel(data) : null;
            switch (code)
            {
                case TRANSACTION_onUploadSuccess:
                    onUploadSuccess(info);
                    break;
                case TRANSACTION_onUploadFailed:
                    onUploadFailed(info, data.readString());
                    break;
                case TRANSACTION_onUploadStopped:
                    onUploadStopped(info);
                    break;
                case TRANSACTION_onUploadProgress:
                    long current = data.readLong();
                    onUploadProgress(info, current, data.readLong());
                    break;
                case TRANSACTION_onUploadStart:
                    onUploadStart(info);
                    break;
                default:
                    onUploadActionResult(info, data.readString());
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IUploadFileCallback
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            private void call(int code, UploadMasterInfo info, String message, long current, long total, boolean progress)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null)
                    {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    if (progress)
                    {
                        data.writeLong(current);
                        data.writeLong(total);
                    }
                    else if (code == TRANSACTION_onUploadFailed || code == TRANSACTION_onUploadActionResult)
                    {
                        data.writeString(message);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUploadSuccess(UploadMasterInfo info) throws RemoteException
            {
                call(TRANSACTION_onUploadSuccess, info, null, 0, 0, false);
            }

            @Override
            public void onUploadFailed(UploadMasterInfo info, String message) throws RemoteException
            {
                call(TRANSACTION_onUploadFailed, info, message, 0, 0, false);
            }

            @Override
            public void onUploadStopped(UploadMasterInfo info) throws RemoteException
            {
                call(TRANSACTION_onUploadStopped, info, null, 0, 0, false);
            }

            @Override
            public void onUploadProgress(UploadMasterInfo info, long current, long total) throws RemoteException
            {
                call(TRANSACTION_onUploadProgress, info, null, current, total, true);
            }

            @Override
            public void onUploadStart(UploadMasterInfo info) throws RemoteException
            {
                call(TRANSACTION_onUploadStart, info, null, 0, 0, false);
            }

            @Override
            public void onUploadActionResult(UploadMasterInfo info, String message) throws RemoteException
            {
                call(TRANSACTION_onUploadActionResult, info, message, 0, 0, false);
            }
        }
    }
}
