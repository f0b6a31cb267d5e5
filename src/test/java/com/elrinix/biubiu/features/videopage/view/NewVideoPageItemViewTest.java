package com.elrinix.biubiu.features.videopage.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.cms.CmsRefreshScheduler;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.biubiu.features.homepage.content.tab_biu.TabBiuBiuFragment;
import com.elrinix.biubiu.features.videopage.model.NewVideoPageItemModel;
import com.elrinix.biubiu.operation.floating.FloatingOperation;
import com.elrinix.biubiu.webview.CommonWebActivity;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.texts;
import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a Home card: biumoji votes reach the server's count; the menu's danmaku switch sticks.
 * The vote mark: a campaign topic's card opens the campaign's vote page. A failed request for an
 * earlier card leaves the newer card in place.
 */
@RunWith(RobolectricTestRunner.class)
public class NewVideoPageItemViewTest {

    @Test
    public void aBiumojiRaisesTheCountTheServerReturns() throws Exception {
        final StubServer server = HomeSteps.server();
        final ActivityController<HomePageActivity> c = homeOnSecondCard();
        NewVideoPageItemView card = currentCard(c);

        card.findViewById(R.id.iv_biumoji).performClick();
        tap(HomeSteps.withTag(card.findViewById(R.id.sewg_send_emoji), R.id.tag_data));

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.requests("/api/v1/rockets/castVote").isEmpty();
            }
        });
        assertEquals("1002", server.requests("/api/v1/rockets/castVote").get(0).params.get("item_id"));
        assertEquals(19, server.store().interact("1002").getJSONObject("voteCount").getJSONObject("voteInfo").getLong("totalCount"));
        waitFor(shows(c, "19"));
    }

    @Test
    public void rapidBiumojisOfOneBurstAreSentAsOneVoteWithTheirCount() throws Exception {
        final StubServer server = HomeSteps.server();
        final ActivityController<HomePageActivity> c = homeOnSecondCard();
        NewVideoPageItemView card = currentCard(c);

        card.findViewById(R.id.iv_biumoji).performClick();
        View emoji = HomeSteps.withTag(card.findViewById(R.id.sewg_send_emoji), R.id.tag_data);
        for (int i = 0; i < 3; i++) {
            tap(emoji);
            HomeSteps.run(100);
        }

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.requests("/api/v1/rockets/castVote").isEmpty();
            }
        });
        HomeSteps.run(2000);
        assertEquals(1, server.requests("/api/v1/rockets/castVote").size());
        JSONObject option = new JSONObject(server.bodies("/api/v1/rockets/castVote").get(0))
                .getJSONObject("castVoteRequest").getJSONArray("options").getJSONObject(0);
        assertEquals(emoji.getTag(R.id.tag_data), option.getString("optionId"));
        assertEquals(3, option.getInt("castCount"));
        assertEquals(21, server.store().interact("1002").getJSONObject("voteCount").getJSONObject("voteInfo").getLong("totalCount"));
    }

    @Test
    public void theDanmakuSwitchInTheMenuSticksInPrefs() throws Exception {
        HomeSteps.server();
        ActivityController<HomePageActivity> c = homeOnSecondCard();

        currentCard(c).findViewById(R.id.iv_new_author_menu).performClick();
        HomeSteps.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_bullet_container).performClick();
        HomeSteps.run(300);

        assertEquals("Biumoji off", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPreferenceHelper.getSettingHelper(RuntimeEnvironment.getApplication()).getBoolean("bullet_on", true));
        currentCard(c).findViewById(R.id.iv_new_author_menu).performClick();
        HomeSteps.run(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertFalse("the menu opens with danmaku off", menu.findViewById(R.id.iv_bullet).isSelected());
        menu.findViewById(R.id.rl_bullet_container).performClick();
        HomeSteps.run(300);
        assertTrue(SharedPreferenceHelper.getSettingHelper(RuntimeEnvironment.getApplication()).getBoolean("bullet_on", false));
    }

    @Test
    public void theVoteMarkOfACampaignTopicOpensTheCampaignsVotePage() throws Exception {
        HomeSteps.server();
        // The campaign runs while the config server names an operation (the floating bubble).
        CmsRefreshScheduler.getInstance().onVideoRenderingStart();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FloatingOperation.getInstance().shouldShow();
            }
        });
        final ActivityController<HomePageActivity> c = HomeSteps.open(HomeSteps.splashToHome());
        waitFor(shows(c, "Asha Rao"));

        // 1001's topic (t1) is a campaign topic (contentType 103).
        View mark = currentCard(c).findViewById(R.id.tv_vote_mark);
        assertTrue(mark.isShown());
        mark.performClick();
        HomeSteps.run(300);

        Intent web = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        Uri page = Uri.parse(web.getBundleExtra("router_extra").getString("router_refer_url"));
        assertEquals("http://campaigns.example/actMeme/video", page.getScheme() + "://" + page.getHost() + page.getPath());
        assertEquals("1001", page.getQueryParameter("id"));
    }

    @Test
    public void aFailedRequestForAnEarlierCardLeavesTheNewerCardInPlace() {
        NewVideoPageItemModel model = new NewVideoPageItemModel();
        model.itemId = "1001";
        NewVideoPageItemModel.ItemCardCallback earlier = new NewVideoPageItemModel.ItemCardCallback(model, "1001");
        model.itemId = "1002";
        CardBean newer = new CardBean();
        new NewVideoPageItemModel.ItemCardCallback(model, "1002").onSuccess(newer);

        earlier.onFail(-1, "timeout");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(newer, model.getLiveData().getValue());
    }

    /** Home with a signed-in user who is not the second card's author, on that card (1002). */
    static ActivityController<HomePageActivity> homeOnSecondCard() throws Exception {
        HomeSteps.signIn("u100", "Asha Rao");
        final ActivityController<HomePageActivity> c = HomeSteps.open(HomeSteps.splashToHome());
        waitFor(shows(c, "Asha Rao"));
        final TabBiuBiuFragment tab = HomeSteps.fragment(c.get(), TabBiuBiuFragment.class);
        tab.scrollToPosition(1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1002".equals(tab.getCurrentEntity().getItemId()) && currentCard(c) != null;
            }
        });
        return c;
    }

    static NewVideoPageItemView currentCard(ActivityController<HomePageActivity> c) {
        TabBiuBiuFragment tab = HomeSteps.fragment(c.get(), TabBiuBiuFragment.class);
        return ((VideoPageContentLayout) tab.getView().findViewById(R.id.common_layer_id_content)).getCurrentPageView();
    }

    static Callable<Boolean> shows(final ActivityController<?> c, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** A finger down and up on the view. */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
