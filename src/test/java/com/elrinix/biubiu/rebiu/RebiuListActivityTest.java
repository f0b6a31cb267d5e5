package com.elrinix.biubiu.rebiu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.post.BiuBiuVideoMergePostActivity;
import com.elrinix.biubiu.features.videopage.VideoPageActivity;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.MultiLayerSwipeRefreshLayout;
import com.elrinix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RebiuListActivityTest {

    @Test
    public void aCardsRebiuOpensTheSheetOfItsRemixesAndRebiuStartsFromTheSource() throws Exception {
        RoutedScreen.server();
        ActivityController<VideoPageActivity> video = RoutedScreen.open(RoutedScreen.navigate("video?vid=1001"));
        final VideoPageActivity page = video.get();
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.iv_new_rebiu) != null;
            }
        });
        page.findViewById(R.id.iv_new_rebiu).performClick();
        ActivityController<RebiuListActivity> c = RoutedScreen.open(RoutedScreen.nextStarted(RebiuListActivity.class));
        final RebiuListActivity a = c.get();
        final AutoLoadMoreRecycleView list = (AutoLoadMoreRecycleView) a.findViewById(R.id.common_layer_id_content);
        final CardViewAdapter remixes = (CardViewAdapter) ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter;
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remixes.getItemCount() == 2;
            }
        });
        // The seed's remixes of 1001 are 1007 and 1008.
        assertEquals("1007", remixes.getCardAt(0).getItemId());
        assertEquals("1008", remixes.getCardAt(1).getItemId());
        assertEquals(R.id.common_layer_id_content, ((MultiLayerSwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).getCurrentLayerId());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("2 clips", ((TextView) a.findViewById(R.id.rebiu_clips_count)).getText().toString());

        a.findViewById(R.id.player).performClick();
        List<Intent> started = RoutedScreen.grantRequestedPermissions(a);
        Intent post = started.get(0);
        assertEquals(BiuBiuVideoMergePostActivity.class.getName(), post.getComponent().getClassName());
        Bundle extra = post.getBundleExtra("router_extra");
        assertEquals("vd1001", extra.getString("videoId"));
        assertEquals("1001", extra.getString("card_group_id"));
        c.pause().stop().destroy();
        video.pause().stop().destroy();
    }

    @Test
    public void theRouteOpenedColdClosesItself() throws Exception {
        StubServer server = RoutedScreen.server();
        ActivityController<RebiuListActivity> c = RoutedScreen.open(RoutedScreen.navigate("rebiu?item_id=1001"));
        RoutedScreen.settle(300);
        assertTrue(c.get().isFinishing());
        assertTrue(server.requests("/api/v1/rockets/detail/rebiuList").isEmpty());
        c.pause().stop().destroy();
    }
}
