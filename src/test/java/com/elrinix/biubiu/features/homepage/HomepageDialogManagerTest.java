package com.elrinix.biubiu.features.homepage;

import android.app.Dialog;
import android.content.Intent;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.uisupport.BasePromotionDialog;
import com.elrinix.biubiu.cms.CmsRefreshScheduler;
import com.elrinix.biubiu.features.topic.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's pop-ups come from the config server, one at a time, each once. */
@RunWith(RobolectricTestRunner.class)
public class HomepageDialogManagerTest {

    @Test
    public void thePromotionShowsOnceAndItsButtonOpensItsPage() throws Exception {
        HomeSteps.server();
        final ActivityController<HomePageActivity> c = HomeSteps.open(HomeSteps.splashToHome());
        // As the first video frame does: the config is fetched once the feed plays.
        CmsRefreshScheduler.getInstance().onVideoRenderingStart();

        Dialog promotion = waitForDialog(BasePromotionDialog.class);

        assertEquals("Post your monsoon meme", ((BasePromotionDialog) promotion).headContent.getText().toString());
        promotion.findViewById(R.id.dialog_tv_ensure).performClick();
        HomeSteps.run(300);
        Intent topic = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getBundleExtra("router_extra").getString("tid"));
        c.pause().stop().destroy();

        ActivityController<HomePageActivity> again = HomeSteps.open(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        HomeSteps.run(6000);
        assertFalse("shown once per name", ShadowDialog.getLatestDialog() instanceof BasePromotionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Destroyed as the app would, so its pop-up handlers leave the config listeners: left
        // registered, they would show this promotion again in the next test of this JVM.
        again.pause().stop().destroy();
    }

    /**
     * The promotion and the upgrade come one at a time; which comes first depends on whose image
     * is ready first, and the other follows once the first is dismissed.
     */
    @Test
    public void onceTheGuidesAreDoneANewerVersionIsOfferedBesideThePromotion() throws Exception {
        HomeSteps.server();
        SharedPreferenceHelper settings = SharedPreferenceHelper.getSettingHelper(RuntimeEnvironment.getApplication());
        settings.putBoolean("need_show_scroll_home_video_guide_v1.14.0.39", false);
        settings.putBoolean("need_show_turn_volume_guide", false);
        HomeSteps.open(HomeSteps.splashToHome());
        CmsRefreshScheduler.getInstance().onVideoRenderingStart();

        Dialog first = waitForDialog(BasePromotionDialog.class);
        first.findViewById(R.id.dialog_tv_cancel).performClick();
        final Dialog[] upgrade = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                upgrade[0] = ShadowDialog.getLatestDialog();
                return upgrade[0] != first && upgrade[0].isShowing();
            }
        });

        BasePromotionDialog promotion = (BasePromotionDialog) first;
        BasePromotionDialog dialog = (BasePromotionDialog) upgrade[0];
        if (!"Post your monsoon meme".equals(promotion.headContent.getText().toString())) {
            promotion = dialog;
            dialog = (BasePromotionDialog) first;
        }
        assertEquals("Post your monsoon meme", promotion.headContent.getText().toString());
        assertEquals("A new version is here", dialog.headContent.getText().toString());
        assertEquals("Faster feed and new stickers", dialog.bodyContent.getText().toString());
        assertEquals("Update", dialog.ensureButton.getText().toString());
        assertTrue(SharedPreferenceHelper.getCmsConfigHelper(RuntimeEnvironment.getApplication())
                .getBoolean("has_show_app_upgrade_prefix_1.15.0"));
    }

    static Dialog waitForDialog(final Class<? extends Dialog> cls) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (cls.isInstance(d) && d.isShowing()) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
