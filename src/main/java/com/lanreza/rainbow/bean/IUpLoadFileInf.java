package com.lanreza.rainbow.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * 上传服务接口（AIDL 接口，手写的 Binder Stub/Proxy），由 UploadFileService.onBind 返回
 */
public interface IUpLoadFileInf extends IInterface
{
    void registerCallback(IUploadFileCallback callback) throws RemoteException;

    void unregisterCallback(IUploadFileCallback callback) throws RemoteException;

    List<UploadMasterInfo> getUploadTaskList() throws RemoteException;

    int addUploadTask(UploadMasterInfo task) throws RemoteException;

    boolean deleteUploadTask(UploadMasterInfo task, boolean removeAll) throws RemoteException;

    void registerUploadCallbackInterceptor(String className) throws RemoteException;

    void stopUploadTask(UploadMasterInfo task) throws RemoteException;

    abstract class Stub extends Binder implements IUpLoadFileInf
    {
        private static final String DESCRIPTOR = "com.lanreza.rainbow.bean.IUpLoadFileInf";

        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUploadTaskList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addUploadTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_deleteUploadTask = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerUploadCallbackInterceptor = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stopUploadTask = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpLoadFileInf asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUpLoadFileInf)
            {
                return (IUpLoadFileInf) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        static void writeTask(Parcel parcel, UploadMasterInfo task)
        {
            if (task != null)
            {
                parcel.writeInt(1);
                task.writeToParcel(parcel, 0);
            }
            else
            {
                parcel.writeInt(0);
            }
        }

        static UploadMasterInfo readTask(Parcel parcel)
        {
            return parcel.readInt() != 0 ? UploadMasterInfo.CREATOR.createFromParcel(parcel) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IUploadFileCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IUploadFileCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getUploadTaskList:
                    data.enforceInterface(DESCRIPTOR);
                    List<UploadMasterInfo> list = getUploadTaskList();
                    reply.writeNoException();
                    reply.writeTypedList(list);
                    return true;
                case TRANSACTION_addUploadTask:
                    data.enforceInterface(DESCRIPTOR);
                    int taskId = addUploadTask(readTask(data));
                    reply.writeNoException();
                    reply.writeInt(taskId);
                    return true;
                case TRANSACTION_deleteUploadTask:
                    data.enforceInterface(DESCRIPTOR);
                    UploadMasterInfo task = readTask(data);
                    boolean deleted = deleteUploadTask(task, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(deleted ? 1 : 0);
                    return true;
                case TRANSACTION_registerUploadCallbackInterceptor:
                    data.enforceInterface(DESCRIPTOR);
                    registerUploadCallbackInterceptor(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopUploadTask:
                    data.enforceInterface(DESCRIPTOR);
                    stopUploadTask(readTask(data));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUpLoadFileInf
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

            @Override
            public void registerCallback(IUploadFileCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IUploadFileCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<UploadMasterInfo> getUploadTaskList() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getUploadTaskList, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(UploadMasterInfo.CREATOR);
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int addUploadTask(UploadMasterInfo task) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeTask(data, task);
                    remote.transact(TRANSACTION_addUploadTask, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean deleteUploadTask(UploadMasterInfo task, boolean removeAll) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeTask(data, task);
                    data.writeInt(removeAll ? 1 : 0);
                    remote.transact(TRANSACTION_deleteUploadTask, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerUploadCallbackInterceptor(String className) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(className);
                    remote.transact(TRANSACTION_registerUploadCallbackInterceptor, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopUploadTask(UploadMasterInfo task) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeTask(data, task);
                    remote.transact(TRANSACTION_stopUploadTask, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
