package com.elrinix.biubiu.webview;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.menu.ShareDialog;
import com.elrinix.biubiu.base.share.ShareControllerTest;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.me.MeActivity;
import com.elrinix.biubiu.features.topic.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    @Test
    public void privacyPolicyRouteOpensThePageInTheWindVaneView() throws Exception {
        RoutedScreen.server();
        CommonWebActivity a = RoutedScreen.<CommonWebActivity>open(RoutedScreen.navigate("common_web?path=privacy_policy")).get();
        WebView web = a.getWebView();
        assertTrue(web instanceof android.taobao.windvane.webview.WVWebView);
        assertEquals(ApiUrls.webHost + "/privacy", shadowOf(web).getLastLoadedUrl());
        // Legal pages have no action bar; the page knows the app by its user agent.
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Biubiu/" + a.getPackageManager()
                .getPackageInfo(a.getPackageName(), 0).versionName));
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("Privacy Policy"));
    }

    @Test
    public void pageLinksAreRoutedAndTheRankingPageOffersShare() throws Exception {
        RoutedScreen.server();
        String ranking = ApiUrls.topicRankingPage + "?topic_id=t1&title=Monsoon&biu_actionbar_type=actionbar_style_left_back_right_share";
        // As the topic page opens it: the page gets the app's common parameters.
        CommonWebActivity a = RoutedScreen.<CommonWebActivity>open(RoutedScreen.navigate(
                "common_web?path=web_win&router_refer_url=" + Uri.encode(ranking) + "&need_generate_params=true")).get();
        WebView web = a.getWebView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(ranking + "&"));
        assertEquals("rockets_app", Uri.parse(loaded).getQueryParameter("app"));
        assertTrue(fetch(loaded).contains("Ranking Monsoon"));
        View share = a.findViewById(R.id.toolbar_icon_right);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        dialog.dismiss();

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A web link stays in the page.
        assertFalse(client.shouldOverrideUrlLoading(web, ApiUrls.webHost + "/terms"));
        // close=0 keeps the page open under the routed screen.
        assertTrue(client.shouldOverrideUrlLoading(web, "rocketsbiu://user?uid=u101&close=0"));
        RoutedScreen.settle(200);
        assertEquals("u101", RoutedScreen.nextStarted(MeActivity.class).getBundleExtra("router_extra").getString("uid"));
        assertFalse(a.isFinishing());
        // Store links go to the store app.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.whatsapp"));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.whatsapp", market.getDataString());
        // Any other app link closes the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "rocketsbiu://topic?tid=t1"));
        RoutedScreen.settle(200);
        assertNotNull(RoutedScreen.nextStarted(TopicDetailActivity.class));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theShareIconSharesThePageItsOwnAddress() throws Exception {
        RoutedScreen.server();
        ShareControllerTest.newPackageCache();
        ShareControllerTest.install("com.twitter.android", "text/plain", "com.twitter.composer.ComposerActivity");
        String ranking = ApiUrls.topicRankingPage + "?topic_id=t1&title=Monsoon&biu_actionbar_type=actionbar_style_left_back_right_share";
        CommonWebActivity a = RoutedScreen.<CommonWebActivity>open(RoutedScreen.navigate(
                "common_web?path=web_win&router_refer_url=" + Uri.encode(ranking))).get();

        a.findViewById(R.id.toolbar_icon_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_copy_link_container).performClick();
        final ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        RoutedScreen.waitFor(() -> clipboard.hasPrimaryClip());
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.startsWith(ranking + "&entry=CopyLink&"));
        assertEquals("english", Uri.parse(link).getQueryParameter("lang"));

        a.findViewById(R.id.toolbar_icon_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_fb_twitter_container).performClick();
        RoutedScreen.settle(300);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(ranking + "&entry=Twitter&"));
    }
}
