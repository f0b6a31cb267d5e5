package com.elrinix.biubiu.features.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.post.BiuBiuVideoMergePostActivity;
import com.elrinix.biubiu.framework.arch.status.RocketMultiStatusActivity;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.MultiLayerSwipeRefreshLayout;
import com.elrinix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

    private static CardViewAdapter clips(TopicDetailActivity a) {
        AutoLoadMoreRecycleView list = (AutoLoadMoreRecycleView) a.findViewById(R.id.common_layer_id_content);
        return (CardViewAdapter) ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter;
    }

    @Test
    public void topicRouteShowsHeaderVideoAuthorBillboardAndClipsAndShootStartsCreating() throws Exception {
        RoutedScreen.server();
        ActivityController<TopicDetailActivity> c = RoutedScreen.open(RoutedScreen.navigate("topic?tid=t1&title=Monsoon&from_item_id=1001"));
        final TopicDetailActivity a = c.get();
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clips(a).getItemCount() == 3;
            }
        });
        assertEquals(RocketMultiStatusActivity.STATE_CONTENT, a.getViewStatus());
        assertEquals(R.id.common_layer_id_content, ((MultiLayerSwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).getCurrentLayerId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.common_layer_id_content).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_widget).getVisibility());
        // t1's clips are 1001 (u100), 1004 (u103) and 1006 (u101); the oldest one heads the topic.
        assertEquals("@Vikram Das", ((TextView) a.findViewById(R.id.topic_author)).getText().toString());
        assertEquals("Rain, rain, go away", ((TextView) a.findViewById(R.id.topic_desc)).getText().toString());
        assertEquals("3 clips", ((TextView) a.findViewById(R.id.topic_clips_count)).getText().toString());
        assertEquals("1001", clips(a).getCardAt(0).getItemId());
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.author1).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, a.findViewById(R.id.author3).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.billboard_empty).getVisibility());

        a.findViewById(R.id.player).performClick();
        List<Intent> started = RoutedScreen.grantRequestedPermissions(a);
        Intent post = started.get(0);
        assertEquals(BiuBiuVideoMergePostActivity.class.getName(), post.getComponent().getClassName());
        Bundle extra = post.getBundleExtra("router_extra");
        assertEquals("t1", extra.getString("topic_id"));
        assertEquals("vd1006", extra.getString("videoId"));
        c.pause().stop().destroy();
    }

    @Test
    public void aClipBackFromTheListsCacheStillShowsNewCounts() throws Exception {
        RoutedScreen.server();
        ActivityController<TopicDetailActivity> c = RoutedScreen.open(RoutedScreen.navigate("topic?tid=t1&title=Monsoon"));
        final TopicDetailActivity a = c.get();
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clips(a).getItemCount() == 3;
            }
        });
        AutoLoadMoreRecycleView list = (AutoLoadMoreRecycleView) a.findViewById(R.id.common_layer_id_content);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Scrolled off into the list's cache and back: detached and attached again, not bound again.
        list.getAdapter().onViewDetachedFromWindow(first);
        list.getAdapter().onViewAttachedToWindow(first);

        InteractBean counts = new InteractBean();
        counts.setPlayCount(777);
        InteractDataEntity update = new InteractDataEntity();
        update.setId(clips(a).getCardAt(0).getItemId());
        update.setInteractBean(counts);
        InteractCentre.getInstance().saveInteract(update);
        final TextView plays = (TextView) first.itemView.findViewById(R.id.tv_play_count);
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "777".equals(plays.getText().toString());
            }
        });
        c.pause().stop().destroy();
    }

    @Test
    public void unknownTopicShowsTheErrorState() throws Exception {
        StubServer server = RoutedScreen.server();
        ActivityController<TopicDetailActivity> c = RoutedScreen.open(RoutedScreen.navigate("topic?tid=t404&title=Gone"));
        final TopicDetailActivity a = c.get();
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.getViewStatus() == RocketMultiStatusActivity.STATE_ERROR;
            }
        });
        assertEquals(View.GONE, a.findViewById(R.id.player).getVisibility());
        assertTrue(server.requests("/api/v1/rockets/detail/topiclist").isEmpty());
        c.pause().stop().destroy();
    }

    @Test
    public void clipsComeInPagesAsTheListReachesItsEnd() throws Exception {
        StubServer server = RoutedScreen.server();
        server.store().putTopic(new JSONObject().put("id", "t9").put("title", "Long topic").put("caption", "many clips"));
        for (int i = 0; i < 15; i++) {
            server.store().putVideo(new JSONObject().put("id", "9" + (100 + i)).put("vid", "vd9" + (100 + i))
                    .put("title", "clip " + i).put("authorId", "u100").put("publishTime", 1700000000000L - i * 1000L)
                    .put("topicIds", new JSONArray().put("t9")));
        }
        ActivityController<TopicDetailActivity> c = RoutedScreen.open(RoutedScreen.navigate("topic?tid=t9&title=Long"));
        final TopicDetailActivity a = c.get();
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clips(a).getItemCount() > 0;
            }
        });
        assertEquals(12, clips(a).getItemCount());
        final AutoLoadMoreRecycleView list = (AutoLoadMoreRecycleView) a.findViewById(R.id.common_layer_id_content);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clips(a).getItemCount() == 15;
            }
        });
        assertEquals("9114", clips(a).getCardAt(14).getItemId());
        StubServer.Request next = server.requests("/api/v1/rockets/detail/topiclist").get(1);
        assertEquals("next", next.params.get("method"));
        assertEquals("9111", next.params.get("cursor"));
        c.pause().stop().destroy();
    }
}
