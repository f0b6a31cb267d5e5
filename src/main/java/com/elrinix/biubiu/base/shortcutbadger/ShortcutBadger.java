/*
 * Finds the Badger implementation that supports an installed home launcher and uses it to show a
 * count on the app icon. applyCount runs findLauncher only while no badger is cached. findLauncher
 * records the app's launch component and stores the first match in static fields that later calls
 * reuse and nothing resets. applyCountAsync wraps applyCount in posted tasks. A failed search
 * leaves badger null, so the next call searches again.
 */
package com.elrinix.biubiu.base.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.ValueCallback;

import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;
import com.elrinix.biubiu.base.shortcutbadger.impl.AdwHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.ApexHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.NewHtcHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.SonyHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.DefaultBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.AsusHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.HuaweiHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.OPPOHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.NovaBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.SamsungHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.ZukHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.VivoHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.ZTEHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.EverythingMeHomeBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.YandexHomeBadger;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>Facade to interact with {@link Badger}.</p>
 *
 * <p>Use {@link #applyCount(Context, int)} to set the number in the {@link Badger} that supports
 * the current launcher. If no {@link Badger} is available or notifying fails, it returns false.</p>
 */
public final class ShortcutBadger {

    /**
     * Taken from the app's own launch intent by findLauncher and passed to every notifyBadger
     * call.
     */
    private static ComponentName launcherComponent = null;

    /**
     * Stores the badge classes
     */
    private static final List<Class<? extends Badger>> badgerClasses;

    /**
     * First {@link Badger} capable to interact with the current launcher
     */
    private static Badger badger = null;

    static {
        // List order is search priority: for a given launcher package the earliest class that
        // lists it wins, so classes after DefaultBadger are chosen only for packages DefaultBadger
        // does not claim.
        badgerClasses = new LinkedList<Class<? extends Badger>>();
        badgerClasses.add(AdwHomeBadger.class);
        badgerClasses.add(ApexHomeBadger.class);
        badgerClasses.add(NewHtcHomeBadger.class);
        badgerClasses.add(SonyHomeBadger.class);
        badgerClasses.add(DefaultBadger.class);
        badgerClasses.add(AsusHomeBadger.class);
        badgerClasses.add(HuaweiHomeBadger.class);
        badgerClasses.add(OPPOHomeBadger.class);
        badgerClasses.add(NovaBadger.class);
        badgerClasses.add(SamsungHomeBadger.class);
        badgerClasses.add(ZukHomeBadger.class);
        badgerClasses.add(VivoHomeBadger.class);
        badgerClasses.add(ZTEHomeBadger.class);
        badgerClasses.add(EverythingMeHomeBadger.class);
        badgerClasses.add(YandexHomeBadger.class);
    }

    public static boolean applyCount(Context context, int count) {
        try {
            // Short-circuit: findLauncher runs only while badger is null, and it returns true only
            // after setting badger, so the call below is reached only with a badger in place.
            if (badger == null && !findLauncher(context)) {
                throw new ShortcutBadgeException("No default launcher available");
            }
            try {
                // Any exception from the badger, including a ShortcutBadgeException, is rewrapped
                // here so the outer handler sees one type.
                badger.notifyBadger(context, launcherComponent, count);
            } catch (Exception e) {
                throw new ShortcutBadgeException("Unable to notify badge", e);
            }
        } catch (ShortcutBadgeException e) {
            // Every failure path ends here: it is logged and turned into false, never thrown to
            // the caller.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The badge update runs in a ThreadUtil.post(0) task; its result is then posted with
     * ThreadUtil.post(2).
     */
    public static void applyCountAsync(final Context context, final int count) {
        final ValueCallback<Boolean> callback = null;
        ThreadUtil.post(0, new Runnable() {
            @Override
            public final void run() {
                final boolean applied = applyCount(context, count);
                ThreadUtil.post(2, new Runnable() {
                    @Override
                    public final void run() {
                        if (callback != null) {
                            callback.onReceiveValue(applied);
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the first {@link Badger} that supports one of the home launchers.
     *
     * @param context Context used to query the package manager.
     * @return {@code true} if a supporting {@link Badger} was found, otherwise {@code false}.
     */
    private static boolean findLauncher(Context context) {
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app with no launcher activity has no component to badge, so the search is skipped and
        // false is returned without touching the cached badger.
        if (launchIntent == null) {
            return false;
        }
        // Set before the search and kept even if no badger is found.
        launcherComponent = launchIntent.getComponent();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Lists every installed activity answering the home intent, not only the launcher set as
        // default, so the first one with a supporting badger wins, in the order the package
        // manager returns.
        final List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo resolveInfo : launchers) {
            final String currentLauncherPackage = resolveInfo.activityInfo.packageName;
            for (final Class<? extends Badger> badgerClass : badgerClasses) {
                Badger shortcutBadger = null;
                try {
                    // Needs an accessible no-arg constructor; a class that cannot be instantiated
                    // is silently skipped, and classes are instantiated afresh for each launcher
                    // until one matches.
                    shortcutBadger = badgerClass.newInstance();
                } catch (Exception e) {
                    // Ignore
                }
                if (shortcutBadger != null && shortcutBadger.supportLaunchers().contains(currentLauncherPackage)) {
                    badger = shortcutBadger;
                    break;
                }
            }
            // Leaves the outer loop once the inner loop has set a badger.
            if (badger != null) {
                break;
            }
        }
        return badger != null;
    }

}
