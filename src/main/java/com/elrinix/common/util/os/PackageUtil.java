/*
 * Caches the installed-package list in a static field and answers lookups from that cache. The
 * first getInstance call loads the list and registers a receiver for package-added and
 * package-removed broadcasts, and each such broadcast reloads the whole list. Reads and reloads
 * share one lock, and a failed reload keeps the previous list.
 */
package com.elrinix.common.util.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;

public final class PackageUtil
{
    private static PackageUtil instance;

    /**
     * Null until the first load, and replaced as a whole rather than edited.
     */
    private static List<PackageInfo> installedPackages;

    private static InstalledReceiver receiver = new InstalledReceiver();

    private static final Object lock = new Object();

    private static class InstalledReceiver extends BroadcastReceiver
    {
        private InstalledReceiver()
        {
        }


        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Either of these two actions fetches the full list again instead of patching in only
            // the changed package.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
            {
                // The reload is handed to ThreadUtil.execute rather than run inside onReceive.
                ThreadUtil.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onPackageChanged();
                    }
                });
            }
        }
    }

    static void onPackageChanged()
    {
        loadInstalledPackages();
    }

    public static synchronized PackageUtil getInstance()
    {
        if (instance == null)
        {
            instance = new PackageUtil();
            // The cache is loaded before the receiver is registered.
            loadInstalledPackages();

            Context ctx = AppContext.getContext();
            InstalledReceiver recv = receiver;
            if (!(ctx == null || recv == null))
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: data URI, so without this scheme the filter
                // would match none of them.
                filter.addDataScheme("package");
                ctx.registerReceiver(recv, filter);
            }
        }
        return instance;
    }

    private static void loadInstalledPackages()
    {
        PackageManager pm = AppContext.getContext().getPackageManager();
        synchronized (lock)
        {
            try
            {
                installedPackages = pm.getInstalledPackages(0);
            }
            catch (Throwable e)
            {
                // keep the previously loaded list
            }
        }
    }

    public static boolean isInstalled(String packageName)
    {
        return findPackageInfo(packageName) != null;
    }

    public static PackageInfo findPackageInfo(String packageName)
    {
        // A null name and a cache that was never loaded both give null, which isInstalled reports
        // as not installed.
        if (packageName == null) return null;
        if (installedPackages == null) return null;
        synchronized (lock)
        {
            // The scan runs under the lock, so a reload cannot swap the list partway through, and
            // the first match wins.
            for (int i = 0; i < installedPackages.size(); i++)
            {
                PackageInfo info = installedPackages.get(i);
                if (packageName.equals(info.packageName))
                {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Asks PackageManager directly, bypassing the cache and including configuration info; any
     * failure, such as an unknown package, returns null.
     */
    public static PackageInfo queryPackageInfo(String packageName)
    {
        PackageInfo info = null;
        try
        {
            PackageManager pm = AppContext.getContext().getPackageManager();

            synchronized (lock)
            {
                info = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            }


        }
        catch (Exception e)
        {

        }

        return info;
    }
}
