/*
 * Reads the Google advertising ID and limit-ad-tracking flag by binding to the Play services
 * identifier service and issuing raw binder transactions. fetchAdvertisingId binds with a
 * ServiceConnectionWaiter and blocks on its one-slot queue until onServiceConnected hands over the
 * IBinder. It wraps the binder in AdIdService for two parcel calls and always unbinds afterwards.
 * Every failure, checked or not, escapes unwrapped through sneakyThrow, so callers must catch
 * Throwable.
 */
package com.alvoro.attr.sdk.tracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvoro.attr.sdk.log.AttrLog;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdIdProvider {
    public static AdIdInfo fetchAdvertisingId(Context context) {
        try {
            // The binder arrives through a ServiceConnection callback on the main thread, so
            // blocking for it there could never finish; the call fails fast instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot be called from the main thread");
            }

            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the Play Store package is absent,
            // which aborts before any bind; the returned info is not used.
            packageManager.getPackageInfo("com.android.vending", 0);

            ServiceConnectionWaiter connection = new ServiceConnectionWaiter();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            // Flag 1 is Context.BIND_AUTO_CREATE. A false return becomes the IOException that
            // ActivateTracker reports as a Play connection failure.
            boolean bound = context.bindService(intent, connection, 1);
            if (bound) {
                AdIdService service;
                String advertisingId;
                boolean limitAdTracking;
                try {
                    if (connection.connectionStarted) {
                        throw new IllegalStateException();
                    }

                    connection.connectionStarted = true;
                    // take blocks, with no timeout, until onServiceConnected puts the binder into
                    // the queue.
                    IBinder binder = connection.binderQueue.take();
                    service = new AdIdService(binder);
                    advertisingId = service.getAdvertisingId();
                    limitAdTracking = service.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Unbinding in finally releases the service whether the transactions succeed
                    // or throw.
                    context.unbindService(connection);
                }

                return new AdIdInfo(advertisingId, limitAdTracking);
            } else {
                throw new IOException("Google Play connection failed");
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable as is, including checked ones such as IOException or
            // RemoteException, which lets ActivateTracker test it with instanceof IOException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Client-side proxy for the identifier service. Each method writes the interface token,
     * transacts by code and calls readException, which rethrows any remote error, before reading
     * the reply value.
     */
    private static final class AdIdService implements IInterface {
        private IBinder remote;

        public AdIdService(IBinder binder) {
            this.remote = binder;
        }

        public final IBinder asBinder() {
            return this.remote;
        }

        public final String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String advertisingId;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 replies with the ID as a string.
                this.remote.transact(1, data, reply, 0);
                reply.readException();
                advertisingId = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return advertisingId;
        }

        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            boolean enabled = true;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limited;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(1);
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                int value = reply.readInt();
                // Any nonzero reply yields true and only 0 yields false; for example, a reply of 1
                // gives true.
                if (value == 0) {
                    enabled = false;
                }

                limited = enabled;
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limited;
        }
    }

    private static final class ServiceConnectionWaiter implements ServiceConnection {
        /**
         * Set once a take has begun, so the same waiter cannot be taken from twice.
         */
        boolean connectionStarted;
        final LinkedBlockingQueue<IBinder> binderQueue;

        private ServiceConnectionWaiter() {
            this.connectionStarted = false;
            // Capacity 1: the queue holds the single binder the connection delivers.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // Hands the binder to the thread blocked in take; an exception here is only
                // logged.
                this.binderQueue.put(iBinder);
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        }

        public final void onServiceDisconnected(ComponentName componentName) {
        }

    }

    public static final class AdIdInfo {
        /**
         * Package-private so ActivateTracker in the same package can read the ID.
         */
        final String advertisingId;
        private final boolean limitAdTracking;

        AdIdInfo(String advertisingId, boolean limitAdTracking) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = limitAdTracking;
        }
    }
}
