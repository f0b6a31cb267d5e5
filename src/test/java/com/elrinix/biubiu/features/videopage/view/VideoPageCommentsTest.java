package com.elrinix.biubiu.features.videopage.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.stubserver.CommentMusicEndpoints;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static com.elrinix.biubiu.features.RoutedScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comments and likes: the video page item (the only caller of the comment panel) bound to an
 * item of the server stand-in; its comment button opens the panel, which lists and posts comments
 * on the posting host, and its like button toggles the like on the social host.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPageCommentsTest {
    private StubServer server;
    private VideoPageItemView itemView;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // As a pager does: the page is bound, then attached.
        itemView = new VideoPageItemView(host);
        CardEntity card = new CardEntity();
        card.setItemId("1001");
        itemView.bindData(card);
        host.setContentView(itemView);
        // The card arrives from the server: the tool items are enabled.
        waitFor(() -> itemView.findViewById(R.id.rl_video_page_tool_item_comment).isEnabled());
    }

    @After
    public void tearDown() {
        AccountTestSupport.signOut();
    }

    @Test
    public void commentsListFromTheServerAndAPostedOneJoinsThem() throws Exception {
        AccountTestSupport.signIn("u103", "Kabir Sen");
        View panel = openPanel();
        final RecyclerView list = panel.findViewById(R.id.commentRecycleRv);
        waitFor(() -> comments(list) == 2);
        assertEquals("2 comments", ((TextView) panel.findViewById(R.id.commentSumTv)).getText().toString());
        assertEquals("1001", server.requests("/api/v2/comment/query").get(0).params.get("item_id"));

        post(panel, "Same here, every monsoon");

        JSONObject sent = new JSONObject(server.await("/api/v2/comment/add", 1, 5000).body());
        assertEquals("Same here, every monsoon", sent.getString("message"));
        waitFor(() -> comments(list) == 3);
        assertEquals("3 comments", ((TextView) panel.findViewById(R.id.commentSumTv)).getText().toString());
        List<JSONObject> stored = CommentMusicEndpoints.comments(server.store(), "1001");
        assertEquals("Same here, every monsoon", stored.get(0).getString("message"));
        assertEquals("u103", stored.get(0).getString("userId"));
        assertEquals(13, server.store().interact("1001").getLong("commentCount"));

        // A new panel lists the posted comment first, from the server.
        View again = openPanel();
        final RecyclerView list2 = again.findViewById(R.id.commentRecycleRv);
        waitFor(() -> comments(list2) == 3);
        list2.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list2.layout(0, 0, 1080, 1600);
        TextView first = list2.getChildAt(0).findViewById(R.id.commentContentTv);
        assertEquals("Same here, every monsoon", first.getText().toString());
    }

    /** A bound and loaded page shows its video frame, with no error view covering it. */
    @Test
    public void aLoadedPageShowsTheVideoAndNoErrorView() throws Exception {
        assertFalse("error view shown", itemView.findViewById(R.id.rl_error_view).isShown());
        assertTrue("video frame hidden", itemView.findViewById(R.id.fl_video_player).isShown());
    }

    @Test
    public void likeTogglesOnTheServer() throws Exception {
        AccountTestSupport.signIn("u103", "Kabir Sen");
        final View like = itemView.findViewById(R.id.rl_video_page_tool_item_like);
        assertEquals("240", count(R.id.rl_video_page_tool_item_like).getText().toString());

        like.performClick();
        waitFor(() -> server.store().interact("1001").optInt("likeStatus") == 1);
        assertEquals("1", server.requests("/api/v1/rockets/likeOp").get(0).params.get("op"));
        waitFor(() -> like.findViewById(R.id.iv_video_page_tool_item).isSelected());
        waitFor(() -> "241".equals(count(R.id.rl_video_page_tool_item_like).getText().toString()));

        like.performClick();
        waitFor(() -> server.store().interact("1001").optInt("likeStatus") == 0);
        assertEquals("3", server.requests("/api/v1/rockets/likeOp").get(1).params.get("op"));
        waitFor(() -> !like.findViewById(R.id.iv_video_page_tool_item).isSelected());
        assertEquals(240, server.store().interact("1001").getLong("likeCount"));
    }

    @Test
    public void anExpiredSignInIsToldToSignInAgainAndSignedOut() throws Exception {
        AccountTestSupport.signIn("u103", "Kabir Sen");
        server.store().putUser(new JSONObject().put("id", "u103").put("name", "Kabir Sen").put("ticket", "st-newer"));
        View panel = openPanel();
        final RecyclerView list = panel.findViewById(R.id.commentRecycleRv);
        waitFor(() -> comments(list) == 2);

        post(panel, "hello?");

        assertNotNull(server.await("/api/v2/comment/add", 1, 5000));
        waitFor(() -> !com.elrinix.biubiu.base.login.AccountManager.getInstance().isLogined());
        assertEquals("Account is expired, please login again", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(2, comments(list));
        assertEquals(2, CommentMusicEndpoints.comments(server.store(), "1001").size());
    }

    @Test
    public void signedOutSendAsksForSignInAndPostsNothing() throws Exception {
        AccountTestSupport.signOut();
        View panel = openPanel();
        final RecyclerView list = panel.findViewById(R.id.commentRecycleRv);
        waitFor(() -> comments(list) == 2);

        post(panel, "anyone?");
        idle(1000);

        assertEquals("pls login first", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/api/v2/comment/add").isEmpty());
    }

    @Test
    public void commentsArePagedUntilTheServerHasNoMore() throws Exception {
        for (int i = 0; i < 11; i++) {
            CommentMusicEndpoints.putComment(server.store(), new JSONObject().put("itemId", "1001")
                    .put("userId", "u100").put("message", "old " + i).put("time", 1717100000000L + i));
        }
        View panel = openPanel();
        final RecyclerView list = panel.findViewById(R.id.commentRecycleRv);
        waitFor(() -> comments(list) == 10);

        // The end of the list asks for the next page from the offset the server gave.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        list.scrollToPosition(9);
        list.scrollBy(0, 4000);
        idle(500);
        waitFor(() -> comments(list) >= 13);
        assertEquals("10", server.requests("/api/v2/comment/query").get(1).params.get("query_idx"));
        assertEquals("13 comments", ((TextView) panel.findViewById(R.id.commentSumTv)).getText().toString());

        // The last page ends paging: no further query.
        list.scrollBy(0, 4000);
        idle(1000);
        assertEquals(2, server.requests("/api/v2/comment/query").size());
    }

    // ---------------------------------------------------------------- steps

    /** The comments the panel's list holds (its adapter wraps them with a load-more row). */
    private static int comments(RecyclerView list) {
        return ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter.getItemCount();
    }

    private TextView count(int toolItem) {
        return itemView.findViewById(toolItem).findViewById(R.id.tv_video_page_tool_item_count);
    }

    /** Taps the comment button and returns the content of the panel that opens. */
    private View openPanel() throws Exception {
        ClickThrottle.lastClickTime = 0;
        itemView.findViewById(R.id.rl_video_page_tool_item_comment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        idle(400);
        return popup.getContentView();
    }

    /** Opens the input, types the text and taps send. */
    private void post(View panel, String text) throws Exception {
        panel.findViewById(R.id.commentInputTextView).performClick();
        EditText input = panel.findViewById(R.id.commentInputEv);
        assertFalse(input == null);
        input.setText(text);
        ClickThrottle.lastClickTime = 0;
        panel.findViewById(R.id.commentSendIv).performClick();
        idle(200);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
