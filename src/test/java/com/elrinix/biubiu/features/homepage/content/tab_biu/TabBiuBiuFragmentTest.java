package com.elrinix.biubiu.features.homepage.content.tab_biu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.texts;
import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On Home: the Biu feed pages on as the user reaches its end, until the server has no more. */
@RunWith(RobolectricTestRunner.class)
public class TabBiuBiuFragmentTest {

    @Test
    public void reachingTheLastCardsLoadsTheNextPageUntilTheServerHasNoMore() throws Exception {
        final StubServer server = HomeSteps.server();
        server.store().putUser(new JSONObject().put("id", "u200").put("name", "Ravi Kumar"));
        for (int i = 0; i < 12; i++) {
            server.store().putVideo(new JSONObject().put("id", String.valueOf(2000 + i)).put("vid", "vd" + (2000 + i))
                    .put("title", "older " + i).put("authorId", "u200").put("publishTime", 1700000000000L - i).put("quality", true));
        }
        final ActivityController<HomePageActivity> c = HomeSteps.open(HomeSteps.splashToHome());
        final TabBiuBiuFragment tab = HomeSteps.fragment(c.get(), TabBiuBiuFragment.class);
        final RecyclerView list = recyclerIn(tab.getView());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        // The list's last row is its load-more footer.
        final int firstPage = list.getAdapter().getItemCount() - 1;
        assertEquals("a page is 10 cards", 10, firstPage);

        tab.scrollToPosition(firstPage - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pageLoads(server, "next").size() == 1 && list.getAdapter().getItemCount() - 1 > firstPage;
            }
        });
        String lastId = tab.getCurrentEntity().getItemId();
        assertEquals("the next page starts after the last card", lastId, pageLoads(server, "next").get(0).params.get("cursor"));

        final int all = list.getAdapter().getItemCount() - 1;
        tab.scrollToPosition(all - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains("No more");
            }
        });
        assertTrue(texts(c.get().getWindow().getDecorView()).contains("Ravi Kumar"));
        assertEquals("the server's last page was empty", all, list.getAdapter().getItemCount() - 1);
    }

    static List<StubServer.Request> pageLoads(StubServer server, String method) {
        List<StubServer.Request> loads = new ArrayList<>();
        for (StubServer.Request r : server.requests("/api/v1/rockets/qualityWithFilter")) {
            if (method.equals(r.params.get("method"))) {
                loads.add(r);
            }
        }
        return loads;
    }

    static RecyclerView recyclerIn(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = recyclerIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
