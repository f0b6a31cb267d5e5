package com.elrinix.biubiu.features.videopage.view;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.challenge_detal.ChallengeDetailActivity;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.biubiu.features.homepage.content.tab_biu.TabBiuBiuFragment;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static com.elrinix.biubiu.features.videopage.view.NewVideoPageItemViewTest.currentCard;
import static com.elrinix.biubiu.features.videopage.view.NewVideoPageItemViewTest.homeOnSecondCard;
import static com.elrinix.biubiu.features.videopage.view.NewVideoPageItemViewTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video menu on a Home card: the owner deletes, others report or open the challenge. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageMenuDialogTest {

    @Test
    public void theOwnerDeletesTheirVideoAndTheNextFeedPageLeavesItOut() throws Exception {
        final StubServer server = HomeSteps.server();
        HomeSteps.signIn("u100", "Asha Rao");
        final ActivityController<HomePageActivity> c = HomeSteps.open(HomeSteps.splashToHome());
        waitFor(shows(c, "Asha Rao"));
        final TabBiuBiuFragment tab = HomeSteps.fragment(c.get(), TabBiuBiuFragment.class);
        assertEquals("1001", tab.getCurrentEntity().getItemId());

        Dialog menu = openMenu(c);
        assertTrue(menu.findViewById(R.id.rl_delete_video_container).isShown());
        assertFalse(menu.findViewById(R.id.rl_report_video_container).isShown());
        menu.findViewById(R.id.rl_delete_video_container).performClick();
        HomeSteps.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_left).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1002".equals(tab.getCurrentEntity().getItemId());
            }
        });
        StubServer.Request delete = server.requests("/api/v1/del").get(0);
        assertEquals("u100", delete.params.get("user_id"));
        assertEquals("1001", new JSONObject(delete.body()).getString("item_id"));
        assertTrue(server.store().isDeleted("1001"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ids(tab).contains("1001");
            }
        });

        // A pull asks for the cards before the first one held (1002): 1001, had it stayed.
        final int loads = server.requests("/api/v1/rockets/qualityWithFilter").size();
        ((TabLayout) c.get().findViewById(R.id.homepage_content_main_tl)).getTabAt(0).select();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests("/api/v1/rockets/qualityWithFilter").size() > loads;
            }
        });
        HomeSteps.run(1000);
        assertFalse(ids(tab).contains("1001"));
        assertFalse(ids(tab).isEmpty());
    }

    @Test
    public void onAnotherUsersVideoTheMenuReportsOrOpensItsChallenge() throws Exception {
        HomeSteps.server();
        ActivityController<HomePageActivity> c = homeOnSecondCard();

        Dialog menu = openMenu(c);
        assertFalse(menu.findViewById(R.id.rl_delete_video_container).isShown());
        assertFalse("Home needs no way home", menu.findViewById(R.id.rl_back_home_container).isShown());
        menu.findViewById(R.id.rl_report_video_container).performClick();
        HomeSteps.run(300);
        assertEquals("Thanks, your report has been sent", ShadowToast.getTextOfLatestToast());

        openMenu(c).findViewById(R.id.rl_battle_container).performClick();
        HomeSteps.run(300);
        Intent started = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(ChallengeDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c2", started.getBundleExtra("router_extra").getString("cid"));
        assertEquals("Chai Time", started.getBundleExtra("router_extra").getString("title"));
    }

    static Dialog openMenu(ActivityController<HomePageActivity> c) throws Exception {
        currentCard(c).findViewById(R.id.iv_new_author_menu).performClick();
        HomeSteps.run(300);
        return ShadowDialog.getLatestDialog();
    }

    static List<String> ids(TabBiuBiuFragment tab) {
        List<String> ids = new ArrayList<>();
        for (CardEntity e : tab.mCardEntities) {
            ids.add(e.getItemId());
        }
        return ids;
    }
}
