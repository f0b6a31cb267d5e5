package com.elrinix.biubiu.features.homepage;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.features.homepage.content.tab_biu.TabBiuBiuFragment;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class I4ProbeTest {
    static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    static View tagged(View v) {
        if (v.getTag(com.elrinix.biubiu.R.id.tag_data) != null) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View t = tagged(((ViewGroup) v).getChildAt(i)); if (t != null) return t; }
        return null;
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void paging() throws Exception {
        StubServer server = StubServer.start();
        server.store().reset();
        for (int i = 0; i < 12; i++) {
            server.store().putVideo(new JSONObject().put("id", "20" + (10 + i)).put("vid", "vd20" + (10 + i)).put("title", "extra " + i)
                    .put("authorId", "u102").put("publishTime", 1717000000000L - i * 1000).put("quality", true));
        }
        run(1000);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = null;
        for (int i = 0; i < 100 && home == null; i++) {
            run(100);
            home = shadowOf(splash.get()).getNextStartedActivity();
        }
        System.out.println("PROBE home intent " + home + " auto=" + home.getBooleanExtra("need_auto_refresh", true));
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class, home).setup();
        run(3000);
        TabBiuBiuFragment tab = null;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof TabBiuBiuFragment) tab = (TabBiuBiuFragment) f;
        System.out.println("PROBE cards " + (tab.isCardEntitiesEmpty() ? 0 : "some") + " texts " + texts(c.get().getWindow().getDecorView(), new ArrayList<String>()));
        for (StubServer.Request r : server.requests()) if (r.host.startsWith("feed")) System.out.println("PROBE req " + r.method + " " + r.path + " " + r.params.get("method") + " " + r.params.get("cursor"));
        for (int k = 0; k < 12; k++) {
            tab.scrollToPosition(k);
            run(500);
        }
        System.out.println("PROBE after scroll texts " + texts(c.get().getWindow().getDecorView(), new ArrayList<String>()));
        for (StubServer.Request r : server.requests()) if (r.host.startsWith("feed")) System.out.println("PROBE req " + r.method + " " + r.path + " " + r.params.get("method") + " " + r.params.get("cursor"));
    }

    static TabBiuBiuFragment home(ActivityController<HomePageActivity>[] out) throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = null;
        for (int i = 0; i < 100 && home == null; i++) {
            run(100);
            home = shadowOf(splash.get()).getNextStartedActivity();
        }
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class, home).setup();
        out[0] = c;
        run(3000);
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof TabBiuBiuFragment) return (TabBiuBiuFragment) f;
        return null;
    }

    @Test
    public void actions() throws Exception {
        StubServer server = StubServer.start();
        server.store().reset();
        run(1000);
        com.elrinix.biubiu.base.login.db.AccountEntity a = new com.elrinix.biubiu.base.login.db.AccountEntity();
        a.setAccountId("u100"); a.setName("Asha Rao"); a.setServiceTicket("st-u100");
        a.setLoginStatus(com.elrinix.biubiu.base.login.AccountManager.LOGIN_SUCCESS);
        com.elrinix.biubiu.base.login.AccountManager.getInstance().saveAccount(a);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<HomePageActivity>[] cs = new ActivityController[1];
        TabBiuBiuFragment tab = home(cs);
        HomePageActivity act = cs[0].get();
        View decor = act.getWindow().getDecorView();
        System.out.println("PROBE texts " + texts(decor, new ArrayList<String>()));
        // download current (1001)
        com.elrinix.biubiu.features.videopage.view.NewVideoPageItemView item = ((com.elrinix.biubiu.features.videopage.view.VideoPageContentLayout) tab.getView().findViewById(com.elrinix.biubiu.R.id.common_layer_id_content)).getCurrentPageView();
        System.out.println("PROBE current " + item + " entity " + tab.getCurrentEntity().getItemId());
        item.findViewById(com.elrinix.biubiu.R.id.iv_new_download).performClick();
        run(3000);
        for (StubServer.Request r : server.requests()) if (!r.host.startsWith("metrics") && !r.host.startsWith("collector")) System.out.println("PROBE req " + r.method + " " + r.host + r.path + " " + r.params.get("method") + " " + r.params.get("item_id") + " " + r.body());
        server.clearRequests();
        // biumoji on 1002
        tab.scrollToPosition(1);
        run(1000);
        item = ((com.elrinix.biubiu.features.videopage.view.VideoPageContentLayout) tab.getView().findViewById(com.elrinix.biubiu.R.id.common_layer_id_content)).getCurrentPageView();
        System.out.println("PROBE current " + tab.getCurrentEntity().getItemId());
        item.findViewById(com.elrinix.biubiu.R.id.iv_biumoji).performClick();
        run(500);
        View emoji = null;
        emoji = tagged(item.findViewById(com.elrinix.biubiu.R.id.sewg_send_emoji));
        System.out.println("PROBE emoji " + emoji + " tag " + emoji.getTag(com.elrinix.biubiu.R.id.tag_data));
        emoji.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        emoji.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, 1, 1, 1, 0));
        run(5000);
        System.out.println("PROBE texts " + texts(decor, new ArrayList<String>()));
        for (StubServer.Request r : server.requests()) if (!r.host.startsWith("metrics") && !r.host.startsWith("collector")) System.out.println("PROBE req " + r.method + " " + r.host + r.path + " " + r.params.get("item_id") + " " + r.body());
        System.out.println("PROBE interact 1002 " + server.store().interact("1002"));
        server.clearRequests();
        // delete 1001
        tab.scrollToPosition(0);
        run(1000);
        item = ((com.elrinix.biubiu.features.videopage.view.VideoPageContentLayout) tab.getView().findViewById(com.elrinix.biubiu.R.id.common_layer_id_content)).getCurrentPageView();
        System.out.println("PROBE current " + tab.getCurrentEntity().getItemId());
        item.findViewById(com.elrinix.biubiu.R.id.iv_new_author_menu).performClick();
        run(500);
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PROBE menu " + menu + " texts " + texts(menu.getWindow().getDecorView(), new ArrayList<String>()));
        menu.findViewById(com.elrinix.biubiu.R.id.rl_delete_video_container).performClick();
        run(500);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PROBE confirm " + confirm + " texts " + texts(confirm.getWindow().getDecorView(), new ArrayList<String>()));
        for (View v : confirm.getWindow().getDecorView().getTouchables()) System.out.println("PROBE touch " + v + " " + (v instanceof TextView ? ((TextView) v).getText() : ""));
            server.clearRequests();
        confirm.findViewById(com.elrinix.biubiu.R.id.dialog_button_left).performClick();
        run(3000);
        for (StubServer.Request r : server.requests()) if (!r.host.startsWith("metrics") && !r.host.startsWith("collector") && !r.host.startsWith("photo") && !r.host.startsWith("attr")) System.out.println("PROBE req " + r.method + " " + r.host + r.path + " " + r.query + " " + r.body());
        System.out.println("PROBE deleted " + server.store().isDeleted("1001") + " current " + tab.getCurrentEntity().getItemId() + " texts " + texts(decor, new ArrayList<String>()));
        server.clearRequests();
        // save current
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000000, 500000, 500000);
        item = ((com.elrinix.biubiu.features.videopage.view.VideoPageContentLayout) tab.getView().findViewById(com.elrinix.biubiu.R.id.common_layer_id_content)).getCurrentPageView();
        item.findViewById(com.elrinix.biubiu.R.id.iv_new_author_menu).performClick();
        run(500);
        menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.findViewById(com.elrinix.biubiu.R.id.rl_save_video_container).performClick();
        run(5000);
        for (StubServer.Request r : server.requests()) if (!r.host.startsWith("metrics") && !r.host.startsWith("collector") && !r.host.startsWith("photo") && !r.host.startsWith("attr")) System.out.println("PROBE req " + r.method + " " + r.host + r.path + " " + r.query);
        System.out.println("PROBE toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        java.io.File ext = android.os.Environment.getExternalStorageDirectory();
        System.out.println("PROBE ext " + ext);
        java.nio.file.Files.walk(new java.io.File(ext.getParentFile(), "").toPath()).filter(x -> x.toString().endsWith(".mp4")).forEach(x -> System.out.println("PROBE file " + x + " " + x.toFile().length()));
        java.nio.file.Files.walk(RuntimeEnvironment.getApplication().getFilesDir().getParentFile().toPath()).filter(x -> x.toString().endsWith(".mp4")).forEach(x -> System.out.println("PROBE file " + x + " " + x.toFile().length()));
        // danmaku toggle
        item.findViewById(com.elrinix.biubiu.R.id.iv_new_author_menu).performClick();
        run(500);
        menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.findViewById(com.elrinix.biubiu.R.id.rl_bullet_container).performClick();
        run(500);
        System.out.println("PROBE bullet " + com.elrinix.biubiu.base.sp.SharedPreferenceHelper.getSettingHelper(RuntimeEnvironment.getApplication()).getBoolean("bullet_on", true) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cms() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        StubServer server = StubServer.start();
        server.store().reset();
        run(1000);
        ActivityController<HomePageActivity>[] cs = new ActivityController[1];
        TabBiuBiuFragment tab = home(cs);
        cs[0].windowFocusChanged(true);
        run(20000);
        java.lang.reflect.Field af = android.animation.AnimationHandler.class.getDeclaredField("mAnimationCallbacks");
        af.setAccessible(true);
        for (Object o : (List<?>) af.get(android.animation.AnimationHandler.getInstance())) {
            if (o instanceof android.animation.ValueAnimator) {
                android.animation.ValueAnimator va = (android.animation.ValueAnimator) o;
                Object target = o instanceof android.animation.ObjectAnimator ? ((android.animation.ObjectAnimator) o).getTarget() : null;
                System.out.println("PROBE animator " + o + " repeat " + va.getRepeatCount() + " target " + target);
                java.lang.reflect.Field lf = android.animation.Animator.class.getDeclaredField("mUpdateListeners");
            } else System.out.println("PROBE anim cb " + o);
        }
        for (StubServer.Request r : server.requests()) if (r.host.startsWith("config")) System.out.println("PROBE req " + r.method + " " + r.host + r.path + " " + r.query);
        for (String n : android.view.WindowManagerGlobal.getInstance().getViewRootNames()) {
            View v = android.view.WindowManagerGlobal.getInstance().getRootView(n);
            System.out.println("PROBE window " + n + " " + v + " texts " + texts(v, new ArrayList<String>()));
        }
        java.lang.reflect.Field f = HomePageActivity.class.getDeclaredField("mHomePageDialogHelper");
        f.setAccessible(true);
        HomepageDialogManager m = (HomepageDialogManager) f.get(cs[0].get());
        for (AbsHomepageDialogHandler h : m.handlers) System.out.println("PROBE handler " + h + " enabled " + h.enabled + " allowed " + h.showAllowed + " bitmap " + h.bitmap + " cms " + h.cmsData + " canShow " + h.canShow());
        System.out.println("PROBE focus " + cs[0].get().hasWindowFocus() + " bubble " + com.elrinix.biubiu.operation.floating.FloatingOperation.getInstance().shouldShow());
    }
}
