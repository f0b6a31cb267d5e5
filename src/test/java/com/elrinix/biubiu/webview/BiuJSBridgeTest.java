package com.elrinix.biubiu.webview;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.base.login.LoginActivity;
import com.elrinix.biubiu.base.menu.ShareDialog;
import com.elrinix.biubiu.base.share.ShareControllerTest;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.stubserver.StubServer;
import com.elrinix.xlib.webview.JSBridge;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BiuJSBridgeTest {
    private static final String PAGE = "http://jssdk-test.example/page/debug.html";

    private CommonWebActivity page;
    private JSBridge nativeBridge;

    /** The debug page in the in-app web page, and the object the page sees as window.nativeBridge. */
    private void openPage() throws Exception {
        page = RoutedScreen.<CommonWebActivity>open(RoutedScreen.navigate(
                "common_web?path=web_win&router_refer_url=" + Uri.encode(PAGE))).get();
        nativeBridge = (JSBridge) shadowOf(page.getWebView()).getJavascriptInterface("nativeBridge");
    }

    /** What the page calls: nativeBridge.postMessage(method, msg); the message jsBridge.onMessage then gets. */
    private JSONObject call(final String method, String msgId, JSONObject params) throws Exception {
        final WebView web = page.getWebView();
        final String before = shadowOf(web).getLastLoadedUrl();
        nativeBridge.postMessage(method, new JSONObject().put("msgId", msgId).put("queryParams", params).toString());
        final String prefix = "javascript:window.jsBridge.onMessage(";
        RoutedScreen.waitFor(() -> {
            String url = shadowOf(web).getLastLoadedUrl();
            return url != null && !url.equals(before) && url.startsWith(prefix);
        });
        String url = shadowOf(web).getLastLoadedUrl();
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    @Test
    public void pageGetsTheUserFollowsAndAnUnknownMethodIsNotFound() throws Exception {
        StubServer server = AccountTestSupport.server();
        AccountTestSupport.signIn("u100", "Asha Rao");
        openPage();

        JSONObject reply = call("user.getUserInfo", "m1", new JSONObject());
        assertEquals("m1", reply.getString("reqMsgId"));
        assertEquals(200, reply.getInt("code"));
        JSONObject user = reply.getJSONObject("body");
        assertTrue(user.getBoolean("isLogined"));
        assertEquals("u100", user.getString("userId"));
        assertEquals("Asha Rao", user.getString("userName"));
        assertEquals(AccountManager.getInstance().getServerTicket(), user.getString("serviceTicket"));
        assertFalse(user.getString("token").isEmpty());

        reply = call("interact.follow", "m2", new JSONObject().put("userID", "u101").put("setFollow", true));
        assertEquals("m2", reply.getString("reqMsgId"));
        assertEquals("true", reply.getString("body"));
        assertEquals("u101", server.requests("/api/v1/rockets/follow").get(0).params.get("itemId"));

        reply = call("user.deleteAccount", "m3", new JSONObject());
        assertEquals("m3", reply.getString("reqMsgId"));
        assertEquals(404, reply.getInt("code"));
        assertEquals("Can't action method [user.deleteAccount]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTypesShareLoginAndBack() throws Exception {
        AccountTestSupport.server();
        AccountTestSupport.signOut();
        // WhatsApp is the one share app on the device.
        ShareControllerTest.install("com.whatsapp", "text/plain", "com.whatsapp.ContactPicker");
        ShareControllerTest.newPackageCache();
        openPage();

        JSONArray types = call("share.getAvailableShareType", "s1", new JSONObject()).getJSONArray("body");
        assertEquals(1, types.length());
        assertEquals("Whatsapp", types.getString(0));

        // type "all" lets the user pick the target in the share panel.
        JSONObject reply = call("share.shareTo", "s2", new JSONObject().put("title", "Monsoon ranking")
                .put("url", PAGE).put("needShorten", false).put("type", "all"));
        assertEquals(200, reply.getInt("code"));
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareDialog && panel.isShowing());
        panel.dismiss();

        // Logged out, login starts the login page and answers at once; once the user has logged
        // in, the page is told who it is.
        reply = call("user.login", "l1", new JSONObject());
        assertEquals(200, reply.getInt("code"));
        assertFalse(reply.has("body"));
        LoginManager.setTestLoginName("Riya Kapoor");
        AccountTestSupport.start(RoutedScreen.nextStarted(LoginActivity.class)).findViewById(R.id.fb_login).performClick();
        final String push = "javascript:window.jsBridge.onMessage(";
        RoutedScreen.waitFor(() -> shadowOf(page.getWebView()).getLastLoadedUrl().contains("user_info_update"));
        String url = shadowOf(page.getWebView()).getLastLoadedUrl();
        JSONObject update = new JSONObject(url.substring(push.length(), url.length() - 1));
        assertEquals("Riya Kapoor", update.getJSONObject("body").getString("userName"));
        assertTrue(update.getJSONObject("body").getBoolean("isLogined"));

        // system.back with no web history closes the page.
        nativeBridge.postMessage("system.back", new JSONObject().put("msgId", "b1").toString());
        RoutedScreen.waitFor(() -> page.isFinishing());
    }
}
