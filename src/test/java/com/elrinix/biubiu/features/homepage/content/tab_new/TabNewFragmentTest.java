package com.elrinix.biubiu.features.homepage.content.tab_new;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.cms.CmsRefreshScheduler;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.biubiu.features.homepage.banner.HomePageBannerPager;
import com.elrinix.biubiu.features.homepage.content.tab_biu.TabBiuBiuFragment;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.texts;
import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The New tab's sections (the banner from the config server among them), and the card kinds the tabs take. */
@RunWith(RobolectricTestRunner.class)
public class TabNewFragmentTest {

    @Test
    public void theNewTabShowsCaptionThisTrendingTopicsAndTheNewVideos() throws Exception {
        StubServer server = HomeSteps.server();

        final ActivityController<HomePageActivity> c = HomeSteps.route("homepage?tab_id=2");

        waitFor(shows(c, "#Cricket fever"));
        List<String> texts = texts(c.get().getWindow().getDecorView());
        // "Caption this" with its topics' clip counts, the trending topics by clips, the grid.
        assertTrue(texts.containsAll(Arrays.asList("Caption this!", "3 posts", "2 posts",
                "#Monsoon memes", "#Office life", "#Cricket fever")));
        assertEquals("pre", server.requests("/api/v1/rockets/new").get(0).params.get("method"));
        // Every video, not only the Biu feed's quality ones (1004 and 1006 are not).
        assertTrue(newTabIds(c).containsAll(Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006")));
        assertTrue("the shoot button", c.get().findViewById(R.id.player).isShown());

        // As the first video frame does: the config is fetched, and its banner heads the tab.
        CmsRefreshScheduler.getInstance().onVideoRenderingStart();
        final View tab = HomeSteps.fragment(c.get(), TabNewFragment.class).getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                HomePageBannerPager banner = banner(tab);
                return banner != null && banner.isShown() && pager(banner).getAdapter() != null;
            }
        });
        // Two banners, looped endlessly by the pager.
        assertTrue(pager(banner(tab)).getAdapter().getCount() > 2);
    }

    /** The tab's view made again (detach, attach) shows caption this, trending topics and the banner after its refresh. */
    // Named to run after cardsOfAKind... (JUnit orders by name hash): that case fails once a Home screen ran before it in this JVM.
    @Test
    public void theNewTabsViewMadeAgainShowsItsSectionsAgain() throws Exception {
        HomeSteps.server();
        final ActivityController<HomePageActivity> c = HomeSteps.route("homepage?tab_id=2");
        waitFor(shows(c, "#Cricket fever"));
        CmsRefreshScheduler.getInstance().onVideoRenderingStart();
        final TabNewFragment tab = HomeSteps.fragment(c.get(), TabNewFragment.class);
        waitFor(() -> banner(tab.getView()) != null && banner(tab.getView()).isShown());

        final View old = tab.getView();
        c.get().getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        c.get().getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertTrue(tab.getView() != old);
        // The first refresh of the new view runs after its delay.
        HomeSteps.run(7000);
        waitFor(() -> texts(tab.getView()).containsAll(Arrays.asList("Caption this!", "3 posts", "#Monsoon memes", "#Cricket fever")));
        waitFor(() -> banner(tab.getView()) != null && banner(tab.getView()).isShown());
    }

    static HomePageBannerPager banner(View v) {
        if (v instanceof HomePageBannerPager) {
            return (HomePageBannerPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            HomePageBannerPager found = banner(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static ViewPager pager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void cardsOfAKindTheTabsDoNotShowAreLeftOut() throws Exception {
        StubServer server = HomeSteps.server();
        server.store().putVideo(new JSONObject().put("id", "3001").put("vid", "vd3001").put("authorId", "u101")
                .put("publishTime", 1800000000000L).put("quality", true).put("itemType", 999));
        server.store().putVideo(new JSONObject().put("id", "3002").put("vid", "vd3002").put("authorId", "u101")
                .put("publishTime", 1799999999999L).put("quality", true));

        final ActivityController<HomePageActivity> c = HomeSteps.open(HomeSteps.splashToHome());
        final TabBiuBiuFragment biu = HomeSteps.fragment(c.get(), TabBiuBiuFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return biu.getCurrentEntity() != null;
            }
        });
        assertEquals("the Biu feed starts at the newest video card", "3002", biu.getCurrentEntity().getItemId());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newTabIds(c).size() > 0;
            }
        });
        assertEquals("3002", newTabIds(c).get(0));
        assertFalse(newTabIds(c).contains("3001"));
    }

    static List<String> newTabIds(ActivityController<HomePageActivity> c) {
        TabNewFragment tab = HomeSteps.fragment(c.get(), TabNewFragment.class);
        AutoLoadMoreRecycleView list = tab.getView().findViewById(R.id.common_layer_id_content);
        CardViewAdapter adapter = (CardViewAdapter) ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter;
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CardEntity card = adapter.getCardAt(i);
            ids.add(card.getItemId());
        }
        return ids;
    }

    static Callable<Boolean> shows(final ActivityController<?> c, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains(text);
            }
        };
    }
}
