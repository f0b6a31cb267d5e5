package com.elrinix.biubiu.features.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.base.login.LoginActivity;
import com.elrinix.biubiu.features.profile.ProfileFollowActivity;
import com.elrinix.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elrinix.biubiu.base.login.AccountTestSupport.open;
import static com.elrinix.biubiu.base.login.AccountTestSupport.text;
import static com.elrinix.biubiu.base.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        AccountTestSupport.signOut();
    }

    /** The video cards listed (the list's adapter adds a load-more row). */
    private static int cards(Activity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.common_layer_id_content);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    /** The profile shows the user's server data and videos; a link without a uid closes. */
    @Test
    public void showsTheUsersProfileAndVideos() throws Exception {
        assertTrue(open("user").isFinishing());

        final Activity me = open("user?uid=u100");
        assertTrue(waitFor(() -> "2160".equals(text(me, R.id.tv_play)) && cards(me) == 2, 10000));
        assertEquals("Asha Rao", text(me, R.id.tv_name));
        assertEquals("0", text(me, R.id.tv_followers_num));
        assertEquals("57", text(me, R.id.tv_moji));
        assertEquals(me.getString(R.string.button_follow), text(me, R.id.btn_follow));
        assertEquals("u100", server.requests("/api/rocket/myVideos").get(0).params.get("query_user_id"));
    }

    /** With the follow lists: a follow reaches the server, shows in both lists and in the button after the screen restarts; unfollow undoes it. */
    @Test
    public void followShowsInBothListsAndSurvivesARestart() throws Exception {
        AccountTestSupport.signIn("u103", "Kabir Sen");
        final Activity me = open("user?uid=u100");
        final String following = me.getString(R.string.button_following);
        assertTrue(waitFor(() -> "Asha Rao".equals(text(me, R.id.tv_name)) && cards(me) == 2, 10000));

        AccountTestSupport.tap(me.findViewById(R.id.btn_follow));
        assertEquals(following, text(me, R.id.btn_follow));
        assertTrue(waitFor(() -> server.requests("/api/v1/rockets/follow").size() == 1, 10000));
        assertTrue(waitFor(() -> "1".equals(text(me, R.id.tv_followers_num)), 10000));

        Activity fans = open("profile_follow?list_type=followers&uid=u100");
        assertTrue(fans instanceof ProfileFollowActivity);
        assertTrue(waitFor(() -> "Kabir Sen".equals(firstRowName(fans)), 10000));
        Activity followed = open("profile_follow?list_type=following&uid=u103");
        assertTrue(waitFor(() -> "Asha Rao".equals(firstRowName(followed)), 10000));

        final Activity again = open("user?uid=u100");
        assertTrue(waitFor(() -> following.equals(text(again, R.id.btn_follow)) && "1".equals(text(again, R.id.tv_followers_num)), 10000));
        AccountTestSupport.tap(again.findViewById(R.id.btn_follow));
        assertTrue(waitFor(() -> server.requests("/api/v1/rockets/unfollow").size() == 1, 10000));
        assertEquals(again.getString(R.string.button_follow), text(again, R.id.btn_follow));
    }

    /** A signed-out follow asks for login and leaves the button and the server as they were. */
    @Test
    public void followWhenSignedOutAsksForLogin() throws Exception {
        final Activity me = open("user?uid=u100");
        assertTrue(waitFor(() -> "2160".equals(text(me, R.id.tv_play)), 10000));

        AccountTestSupport.tap(me.findViewById(R.id.btn_follow));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("biu.me.login_show.follow", login.getBundleExtra("router_extra").getString("spm"));
        assertEquals(me.getString(R.string.button_follow), text(me, R.id.btn_follow));
        assertEquals(0, server.requests("/api/v1/rockets/follow").size());
    }

    static String firstRowName(Activity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        if (rows == null || rows.getChildCount() == 0) {
            return null;
        }
        return ((TextView) rows.getChildAt(0).findViewById(R.id.follow_name)).getText().toString();
    }
}
