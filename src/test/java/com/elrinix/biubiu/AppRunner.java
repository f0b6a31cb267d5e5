package com.elrinix.biubiu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.LoginActivity;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.homepage.SplashActivity;
import com.elrinix.stubserver.StubServer;
import com.facebook.login.LoginManager;
import com.taobao.agoo.TaobaoBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README start command, not a test: `mvn -B test -Dtest=AppRunner [-Durl='video?vid=1001' | -Dactivity=<class>] [-Dlogin=<name>]
 * [-Dseconds=20] [-Doffline=true] [-Dlog=true] [-Dpush='{"title":..,"text":..,"url":..}' [-Dpush_tap=true]]
 * [-Dtap=&lt;id name or text&gt;,...] [-Dpermissions=grant|deny]`. Starts the server stand-in (offline: not), then
 * the launcher activity or the router URL, and lets the app run for that many seconds of its clock.
 * Every activity, dialog and pop-up it shows gets its visible texts printed and a PNG in
 * target/app-screens/&lt;n&gt;-&lt;name&gt;.png; toasts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    /** The activity stack, top last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Other windows (dialogs, pop-ups) by the step they were first seen at; -1 once saved. */
    private final Map<View, Integer> windows = new HashMap<>();
    private int shots;
    private int toasts;

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        // The native graphics' JNI class table is filled here, on the main thread: filled first on a
        // worker thread, it can miss java.nio classes and abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // Frames come as the clock moves (a guide's endless animation would otherwise never let idling end).
        ShadowChoreographer.setPaused(true);
        File[] old = new File("target/app-screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        if (!Boolean.getBoolean("offline")) {
            StubServer.start();
        }
        // -Dlogin=<name>: the app's own login screen comes first, and the Facebook stand-in answers
        // it with an account of that name; the screen asked for opens once the app is signed in.
        String login = System.getProperty("login");
        boolean target = login == null;
        if (login == null) {
            openTarget();
        } else {
            LoginManager.setTestLoginName(login);
            RouteHelper.navigator.navigate("login_main?spm=runner", RuntimeEnvironment.getApplication());
        }
        // The app's clock (Robolectric's) moves 100 ms a step; worker threads get 50 ms of real time.
        for (int step = 0; step < 10 * Integer.getInteger("seconds", 20); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            // -Dpush='<push body JSON>': handed to the push stand-in at 4 s; a second later its
            // notification is printed and, with -Dpush_tap=true, tapped.
            if (System.getProperty("push") != null && (step == 40 || step == 50)) {
                push(step == 40);
            }
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null; ) {
                    started.add(i);
                }
                if (c.get().isFinishing()) {
                    finish(c);
                }
            }
            for (Intent i : started) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()) && System.getProperty("permissions") != null) {
                    answerPermissions(stack.get(stack.size() - 1).get(), i);
                } else {
                    open(i);
                }
            }
            if (!target && !stack.isEmpty() && stack.get(stack.size() - 1).get() instanceof LoginActivity
                    && step % 10 == 9) {
                stack.get(stack.size() - 1).get().findViewById(R.id.fb_login).performClick();
            }
            if (!target && AccountManager.getInstance().isLogined()) {
                target = true;
                openTarget();
            }
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View root = WindowManagerGlobal.getInstance().getRootView(name);
                if (!isActivityWindow(root) && root.isShown() && !windows.containsKey(root)) {
                    windows.put(root, step);
                } else if (windows.containsKey(root) && windows.get(root) >= 0 && step - windows.get(root) >= 5) {
                    windows.put(root, -1);
                    capture(root, windowName(root, name), View.MeasureSpec.AT_MOST);
                }
            }
            // -Dtap=<id name or text>,...: from 5 s, one tap every 2 s, on the top window that has the view.
            String[] taps = System.getProperty("tap", "").split(",");
            if (step >= 50 && step % 20 == 10 && (step - 50) / 20 < taps.length && !taps[(step - 50) / 20].isEmpty()) {
                tap(taps[(step - 50) / 20]);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[AppRunner] toast " + ShadowToast.getTextOfLatestToast());
            }
        }
        if (!stack.isEmpty()) {
            capture(stack.get(stack.size() - 1).get());
        }
        if (Boolean.getBoolean("log") && !Boolean.getBoolean("offline")) {
            for (StubServer.Request r : StubServer.start().requests()) {
                System.out.println("[AppRunner] request " + r);
            }
        }
    }

    /**
     * -Durl=<router URL>, -Dactivity=<class> (an explicit intent, for screens with no route), or the
     * launcher.
     */
    private void openTarget() throws Exception {
        String url = System.getProperty("url", "");
        String activity = System.getProperty("activity", "");
        if (!url.isEmpty()) {
            RouteHelper.navigator.navigate(url, RuntimeEnvironment.getApplication());
        } else if (!activity.isEmpty()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(activity));
            intent.putExtra("router_extra", new Bundle());
            open(intent);
        } else {
            open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        }
    }

    /** -Dpermissions=grant|deny answers each system permission dialog as the system hands the answer back. */
    private static void answerPermissions(Activity activity, Intent request) {
        boolean grant = "grant".equals(System.getProperty("permissions"));
        List<String> asked = Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        RoutedScreen.answerPermissions(activity, request, grant ? Collections.<String>emptyList() : asked);
        System.out.println("[AppRunner] permissions " + (grant ? "granted " : "denied ") + asked);
    }

    /**
     * Taps the first view with that id name or text (a closed drawer's too: Robolectric draws no
     * frames that slide it open), dialogs and pop-ups before the top screen.
     */
    private void tap(String what) {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (!isActivityWindow(root) && root.isShown()) {
                roots.add(0, root);
            }
        }
        if (!stack.isEmpty()) {
            roots.add(stack.get(stack.size() - 1).get().getWindow().getDecorView());
        }
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(what, "id", "com.elrinix.biubiu");
        for (View root : roots) {
            View v = find(root, id, what);
            if (v != null) {
                System.out.println("[AppRunner] tap " + what);
                v.performClick();
                return;
            }
        }
        System.out.println("[AppRunner] nothing to tap: " + what);
    }

    private static View find(View v, int id, String text) {
        if (v.getVisibility() == View.GONE) {
            return null;
        }
        if ((id != 0 && v.getId() == id) || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            // A row's text taps the row that listens.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void push(boolean deliver) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (deliver) {
            TaobaoBaseIntentService.deliverMessage(app, "runner-push", System.getProperty("push"), "accs");
            return;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("[AppRunner] notification " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (Boolean.getBoolean("push_tap")) {
                n.contentIntent.send();
            }
        }
    }

    /** Starts the intent's activity on top; the one below is saved, loses focus and stops. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : info.activityInfo.name;
        }
        if (name == null) {
            System.out.println("[AppRunner] no activity for " + intent);
            return;
        }
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            capture(below.get());
            below.windowFocusChanged(false).pause().stop();
        }
        System.out.println("[AppRunner] start " + name + " " + intent.toUri(0));
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
        // Its first frame attaches the window, then the window manager gives it focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        stack.add(c.windowFocusChanged(true));
    }

    /** A finishing activity is saved and destroyed; the one below comes back. */
    private void finish(ActivityController<? extends Activity> c) throws Exception {
        boolean top = stack.indexOf(c) == stack.size() - 1;
        capture(c.get());
        c.windowFocusChanged(false).pause().stop().destroy();
        stack.remove(c);
        if (top && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
        }
    }

    private boolean isActivityWindow(View root) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().getDecorView() == root) {
                return true;
            }
        }
        return false;
    }

    private static String windowName(View root, String name) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow().getDecorView() == root) {
                return d.getClass().getSimpleName();
            }
        }
        return name.replaceFirst("[:/].*", "");
    }

    private void capture(Activity a) throws Exception {
        capture(a.getWindow().getDecorView(), a.getClass().getSimpleName(), View.MeasureSpec.EXACTLY);
    }

    /** A dialog or pop-up is drawn at its wrapped size over a grey backdrop (the dim behind it). */
    private void capture(View root, String name, int mode) throws Exception {
        int w = root.getResources().getDisplayMetrics().widthPixels;
        int h = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        w = root.getMeasuredWidth();
        h = root.getMeasuredHeight();
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff606060);
        root.draw(canvas);
        File dir = new File("target/app-screens");
        dir.mkdirs();
        File file = new File(dir, (++shots) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[AppRunner] screen " + file + " texts " + texts);
    }

    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
