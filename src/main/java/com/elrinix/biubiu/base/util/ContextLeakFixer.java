/*
 * Uses reflection to clear InputMethodManager fields that still point at views of a given Context,
 * and to append the app's activity class names to a static MIUI blacklist. fixInputMethodLeak
 * handles three IMM fields; fixLastServedViewLeak runs only on EMUI and also clears its field when
 * the view is a VideoView whose first completion listener belongs to a RocketPlayer of that
 * Context. Activity names are collected once in the static initializer, on MIUI only, and read by
 * addToMiuiBlackList. Reflection failures are caught and printed or ignored.
 */
package com.elrinix.biubiu.base.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.video.player.RocketPlayer;
import com.elrinix.common.util.collection.CollectionUtil;
import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.widget.VideoView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public final class ContextLeakFixer {

    /**
     * Null unless the ROM is MIUI when the class loads; addToMiuiBlackList reads it only after the
     * same check.
     */
    private static ArrayList<String> activityClassNames;

    static {
        if (RomUtils.isMiui()) {
            activityClassNames = collectActivityClassNames();
        }
    }

    /**
     * only for dealing InputMethodManager(IMM) problems
     *
     */
    public static void fixInputMethodLeak(Context targetContext) {
        // Nothing is done for a null Context or below API level 15 (ICE_CREAM_SANDWICH_MR1).
        if (targetContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) targetContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Checked in this order; a missing field throws NoSuchFieldException, caught below, so the
        // loop goes on to the next name.
        String[] fieldNames = new String[] {
                "mCurRootView", "mServedView", "mNextServedView"};

        Field field;
        Object fieldValue;
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            try {
                field = imm.getClass().getDeclaredField(fieldName);
                if (null == field) continue;
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                fieldValue = field.get(imm);
                // Null or non-View values are skipped, and the loop stops at the first View whose
                // Context differs, leaving later fields unchecked.
                if (fieldValue != null && fieldValue instanceof View) {
                    View view = (View) fieldValue;
                    if (view.getContext() != targetContext) {
                        // check whether context leak
                        // if not, no need to go on
                        break;
                    }
                    // reset, leak found
                    field.set(imm, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * only for dealing InputMethodManager(IMM) problems
     *
     */
    public static void fixLastServedViewLeak(Context context) {
        // only fix Huawei's bug
        if (context == null || !RomUtils.isEmui()) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        Field field;
        Object obj;
        try {
            // When the IMM class has no mLastSrvView, getDeclaredField throws and the catch below
            // prints it.
            field = imm.getClass().getDeclaredField("mLastSrvView");
            if (null == field) {
                return;
            }

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            obj = field.get(imm);
            if (obj == null || !(obj instanceof View)) {
                return;
            }

            View view = (View) obj;
            // Three checks can clear the field: the view's own Context, the Context of its
            // android.R.id.content view, or a player reached through the view.
            if (view.getContext() == context) {
                field.set(imm, null);
                return;
            }

            View viewRoot = view.findViewById(android.R.id.content);
            // Unlike the first check this one does not return, so the player check still runs and
            // may set null again.
            if (viewRoot != null && viewRoot.getContext() == context) {
                field.set(imm, null);
            }

            if (hasPlayerLeakingContext(context, view)) {
                field.set(imm, null);
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void addToMiuiBlackList() {
        if (!RomUtils.isMiui()) {
            return;
        }

        try {
            Class<?> clazz = Class
                    .forName("miui.contentcatcher.InterceptorProxy");
            Field field = clazz.getDeclaredField("sBlackList");

            if (field == null) {
                return;
            }

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            // sBlackList is static, so it is read with a null receiver and changed in place.
            ArrayList blackList = (ArrayList) field.get(null);
            // A null or empty list returns without adding, so names are appended only to a list
            // that already has entries.
            if (CollectionUtil.isCollectionEmpty(blackList)) {
                return;
            }

            // Skips names already present, so repeated calls add no duplicates.
            for (String className : activityClassNames) {
                if (!blackList.contains(className)) {
                    blackList.add(className);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the view is a VideoView whose first mOnCompletionListener has an
     * outer instance that is a RocketPlayer with the same Context; any reflection failure returns
     * false.
     */
    @SuppressWarnings("unchecked")
    private static boolean hasPlayerLeakingContext(Context context, View view) {
        if (!(view instanceof VideoView)) {
            return false;
        }

        VideoView videoView = (VideoView) view;
        try {
            Field field = videoView.getClass().getDeclaredField("mOnCompletionListener");
            if (field == null) {
                return false;
            }

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            ArrayList<MediaPlayer.OnCompletionListener> listeners =
                    (ArrayList<MediaPlayer.OnCompletionListener>) field.get(videoView);
            if (CollectionUtil.isCollectionEmpty(listeners)) {
                return false;
            }

            MediaPlayer.OnCompletionListener listener = listeners.get(0);
            Object rocketPlayer = null;
            Class clazz = null;
            String fieldName = null;

            // Searches the listener's class for its outer-instance field by trying this$0, then
            // this$0$, this$0$$ and so on; a name with no field throws and ends in the catch
            // below. Example: if this$0 is a plain field and this$0$ is final and synthetic, the
            // second pass reads it.
            while ((listener != null)) {
                if (clazz == null) {
                    clazz = listener.getClass();
                }
                if (TextUtils.isEmpty(fieldName)) {
                    fieldName = "this$0";
                }
                Field outerThisField = clazz.getDeclaredField(fieldName);
                if (outerThisField == null) {
                    break;
                }

                if (!outerThisField.isAccessible()) {
                    outerThisField.setAccessible(true);
                }

                int modifiers = outerThisField.getModifiers();
                // the outer-instance field is both final and synthetic
                int syntheticFinal = Modifier.FINAL | 0x00001000;
                if ((modifiers & syntheticFinal) != syntheticFinal) {
                    // not the outer-instance field, try the next name
                    fieldName += "$";
                } else {
                    // found, break loop
                    rocketPlayer = outerThisField.get(listener);
                    break;
                }
            }

            if (rocketPlayer != null && rocketPlayer instanceof RocketPlayer) {
                return ((RocketPlayer) rocketPlayer).getContext() == context;
            }
        } catch (Exception e) {
            // Ignore
        }

        return false;
    }

    /**
     * Loads each declared activity class by name and records its canonical name; any exception,
     * such as a class that cannot be loaded, stops collection and keeps only the names gathered so
     * far.
     */
    private static ArrayList<String> collectActivityClassNames() {
        ArrayList<String> classNames = new ArrayList<>();
        PackageManager pm = AppGlobals.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(AppGlobals.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = packageInfo.activities;
            for (ActivityInfo activityinfo : activities) {
                classNames.add(Class.forName(activityinfo.name).getCanonicalName());
            }
        } catch (Exception e) {
            // ignore
        }

        return classNames;
    }
}
