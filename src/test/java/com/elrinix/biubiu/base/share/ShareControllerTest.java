package com.elrinix.biubiu.base.share;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.base.menu.ShareDialogLauncher;
import com.elrinix.biubiu.base.share.action.ShareEventLinstenerDelegate;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.common.util.os.PackageUtil;
import com.elrinix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {

    /**
     * The app's cache of installed packages is static and is refreshed only by package broadcasts,
     * so a test starts it again, as a new process on this device would.
     */
    public static void newPackageCache() {
        ReflectionHelpers.setStaticField(PackageUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(PackageUtil.class, "installedPackages", null);
    }

    /** An app on the device whose activities take ACTION_SEND of type. */
    public static void install(String packageName, String type, String... activities) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        for (String activity : activities) {
            ComponentName component = new ComponentName(packageName, activity);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType(type);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void sharingAVideoSendsItsLinkToWhatsappRaisesTheCountAndCopiesAShortLink() throws Exception {
        final StubServer server = RoutedScreen.server();
        install("com.whatsapp", "text/plain", "com.whatsapp.ContactPicker");
        newPackageCache();
        final Activity page = RoutedScreen.open(RoutedScreen.navigate("video?vid=1001")).get();
        RoutedScreen.waitFor(() -> {
            View share = page.findViewById(R.id.iv_new_share);
            return share != null && share.isShown();
        });

        // With WhatsApp on the device the share button sends straight to it.
        page.findViewById(R.id.iv_new_share).performClick();
        RoutedScreen.settle(300);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String title = "When the rain starts at 5pm ";
        assertTrue(text, text.startsWith(title + ApiUrls.webOrigin + "/video?id=1001&entry=Whatsapp"
                + "&rocketsbiu_router=rocketsbiu%3A%2F%2Fvideo%3Fvid%3D1001&"));
        Uri link = Uri.parse(text.substring(title.length()));
        assertEquals("Whatsapp", link.getQueryParameter("target"));
        assertTrue(link.getQueryParameter("shareid").length() > 0);
        // The share count goes up on the server.
        RoutedScreen.waitFor(() -> server.store().video("1001").getJSONObject("counts").getLong("shareCount") == 34);

        // Copy link, shortened when asked: the clipboard holds a short link that leads to the long one.
        ShareEntity entity = new ShareEntity();
        entity.id = "1001";
        entity.type = "video";
        entity.title = "When the rain starts at 5pm";
        entity.needShorten = true;
        ShareController.getInstance().shareTo(page, "CopyLink", entity);
        final ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        RoutedScreen.waitFor(() -> clipboard.hasPrimaryClip());
        String shortLink = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(shortLink, shortLink.startsWith("http://shortener.example/"));
        HttpURLConnection c = (HttpURLConnection) new URL(shortLink).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertEquals(ShareUrlUtil.stripTrackingParams(entity.url), c.getHeaderField("Location"));
        assertTrue(entity.url.startsWith(ApiUrls.webOrigin + "/video?id=1001&entry=CopyLink&"));
    }

    private static ShareEntity video(String id) {
        ShareEntity entity = new ShareEntity();
        entity.id = id;
        entity.type = "video";
        entity.title = "Clip " + id;
        return entity;
    }

    @Test
    public void theTargetDecidesWhereTheShareGoes() throws Exception {
        // Once start-up is done (toasts come after the deferred start-up work).
        AccountTestSupport.server();
        newPackageCache();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> missing = new ArrayList<>();
        ShareEventLinstenerDelegate.IShareListener listener = new ShareEventLinstenerDelegate.IShareListener() {
            @Override
            public void onShareAppClick(String shareId) {
            }

            @Override
            public void onShareAppUninstall(String shareId) {
                missing.add(shareId);
            }
        };
        ShareEventLinstenerDelegate.getInstance().listeners.add(listener);
        try {
            // No Twitter: a toast, the listeners hear of it, nothing starts, and the link is not
            // left pending, so sharing it again once Twitter is there goes out.
            ShareController.getInstance().shareTo(activity, "Twitter", video("2001"));
            RoutedScreen.settle(100);
            assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("Twitter"), missing);
            assertNull(shadowOf(app).getNextStartedActivity());
            install("com.twitter.android", "text/plain", "com.twitter.composer.ComposerActivity");
            ShareController.getInstance().shareTo(activity, "Twitter", video("2001"));
            RoutedScreen.settle(100);
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals("com.twitter.android", sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Clip 2001 "));

            // Facebook with several share activities: its named one, explicitly.
            install("com.facebook.katana", "text/plain", "com.facebook.katana.ShareActivity",
                    "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            ShareController.getInstance().shareTo(activity, "Facebook", video("2002"));
            RoutedScreen.settle(100);
            assertEquals("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias",
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // More, with two apps that take text: the user chooses.
            ShareController.getInstance().shareTo(activity, "More", video("2003"));
            RoutedScreen.settle(100);
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

            // Instagram gets the video file itself, through the app's file provider.
            File clip = new File(app.getCacheDir(), "2004.mp4");
            new FileOutputStream(clip).close();
            ShareEntity withFile = video("2004");
            withFile.videoPath = clip.getAbsolutePath();
            ShareController.getInstance().shareTo(activity, "Instagram", withFile);
            RoutedScreen.settle(100);
            Intent toInstagram = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.instagram.android", toInstagram.getPackage());
            assertEquals("video/*", toInstagram.getType());
            Uri stream = toInstagram.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.elrinix.biubiu.swof_provider/cache/2004.mp4", stream.toString());
        } finally {
            ShareEventLinstenerDelegate.getInstance().listeners.remove(listener);
        }
    }

    @Test
    public void thePanelOffersTheInstalledAppsAndTellsWhenWhatsappIsMissing() throws Exception {
        AccountTestSupport.server();
        install("com.instagram.android", "video/*", "com.instagram.share.ShareHandlerActivity");
        newPackageCache();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialogLauncher.showShareDialog(activity, video("2005"));
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_ins_share_container).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.rl_fb_share_container).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.rl_fb_twitter_container).getVisibility());
        // The WhatsApp row is always there; without the app it only says so.
        panel.findViewById(R.id.rl_whatsapp_share_container).performClick();
        RoutedScreen.settle(100);
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
