package com.elrinix.biubiu.base.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.ValueCallback;

import com.elrinix.biubiu.base.shortcutbadger.exception.ShortcutBadgeException;
import com.elrinix.biubiu.base.shortcutbadger.impl.FirstLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.SecondLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.ThirdLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.FourthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.FifthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.SixthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.SeventhLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.EighthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.NovaBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.TenthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.EleventhLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.TwelfthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.ThirteenthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.FourteenthLauncherBadger;
import com.elrinix.biubiu.base.shortcutbadger.impl.FifteenthLauncherBadger;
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
     * The app's launch activity, set by findLauncher and passed to every notifyBadger call.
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
        // Order matters: findLauncher keeps the first class in this list that supports a launcher,
        // so earlier entries win when two support the same package.
        badgerClasses = new LinkedList<Class<? extends Badger>>();
        badgerClasses.add(FirstLauncherBadger.class);
        badgerClasses.add(SecondLauncherBadger.class);
        badgerClasses.add(ThirdLauncherBadger.class);
        badgerClasses.add(FourthLauncherBadger.class);
        badgerClasses.add(FifthLauncherBadger.class);
        badgerClasses.add(SixthLauncherBadger.class);
        badgerClasses.add(SeventhLauncherBadger.class);
        badgerClasses.add(EighthLauncherBadger.class);
        badgerClasses.add(NovaBadger.class);
        badgerClasses.add(TenthLauncherBadger.class);
        badgerClasses.add(EleventhLauncherBadger.class);
        badgerClasses.add(TwelfthLauncherBadger.class);
        badgerClasses.add(ThirteenthLauncherBadger.class);
        badgerClasses.add(FourteenthLauncherBadger.class);
        badgerClasses.add(FifteenthLauncherBadger.class);
    }

    public static boolean applyCount(Context context, int count) {
        try {
            // The badger is found once and cached; later calls reuse it even if the home launcher
            // changes.
            if (badger == null && !findLauncher(context)) {
                // Reached only when nothing is cached and the search finds no badger.
                throw new ShortcutBadgeException("No default launcher available");
            }
            // Any exception from the launcher-specific badger is wrapped so callers see false,
            // never a throw.
            try {
                badger.notifyBadger(context, launcherComponent, count);
            } catch (Exception e) {
                throw new ShortcutBadgeException("Unable to notify badge", e);
            }
        } catch (ShortcutBadgeException e) {
            // Every failure is logged and collapses into a false result.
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
        // Without a launch intent there is no component for the badge to target.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return false;
        }
        launcherComponent = launchIntent.getComponent();

        // Matches every activity handling MAIN with HOME, not just the current default, so any
        // installed launcher can select the badger.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // MATCH_DEFAULT_ONLY limits results to activities that also declare CATEGORY_DEFAULT.
        final List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo resolveInfo : launchers) {
            final String currentLauncherPackage = resolveInfo.activityInfo.packageName;
            for (final Class<? extends Badger> badgerClass : badgerClasses) {
                Badger shortcutBadger = null;
                try {
                    // A fresh instance per class and launcher; classes that fail to instantiate
                    // are skipped.
                    shortcutBadger = badgerClass.newInstance();
                } catch (Exception e) {
                    // Ignore
                }
                if (shortcutBadger != null && shortcutBadger.supportLaunchers().contains(currentLauncherPackage)) {
                    badger = shortcutBadger;
                    break;
                }
            }
            // Stops at the first launcher that yields a badger, so resolve order decides between
            // launchers.
            if (badger != null) {
                break;
            }
        }
        // False leaves badger null, so the next applyCount searches again.
        return badger != null;
    }

}
