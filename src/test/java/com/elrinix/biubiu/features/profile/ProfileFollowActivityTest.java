package com.elrinix.biubiu.features.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.profile.follow.repository.FollowListRepository;
import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.features.me.MeActivity;
import com.elrinix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.elrinix.biubiu.base.login.AccountTestSupport.open;
import static com.elrinix.biubiu.base.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFollowActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        AccountTestSupport.signOut();
    }

    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.follow_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The followers and following lists show the server's rows; a tapped row opens that profile. */
    @Test
    public void listsShowTheRowsAndARowOpensItsProfile() throws Exception {
        server.store().putUser(new JSONObject().put("id", "u101").put("name", "Vikram Das").put("following", new JSONArray().put("u100")));
        server.store().putUser(new JSONObject().put("id", "u102").put("name", "Meera Iyer").put("following", new JSONArray().put("u100").put("u101")));

        final Activity fans = open("profile_follow?list_type=followers&uid=u100");
        assertEquals(fans.getString(R.string.title_followers), ((TextView) fans.findViewById(R.id.title_bar_center)).getText().toString());
        assertTrue(waitFor(() -> names(fans).equals(Arrays.asList("Vikram Das", "Meera Iyer")), 10000));

        final Activity following = open("profile_follow?list_type=following&uid=u102");
        assertTrue(waitFor(() -> names(following).equals(Arrays.asList("Asha Rao", "Vikram Das")), 10000));

        View name = ((RecyclerView) fans.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.follow_name);
        int[] at = new int[2];
        name.getLocationOnScreen(at);
        float x = at[0] + 2;
        float y = at[1] + name.getHeight() / 2f;
        View row = ((RecyclerView) fans.findViewById(R.id.recyclerView)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AccountTestSupport.idle();
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u102", profile.getBundleExtra("router_extra").getString("uid"));
    }

    /** A list load reports the server's rows once, and no success without rows besides. */
    @Test
    public void aListLoadReportsItsRowsOnlyOnce() throws Exception {
        server.store().putUser(new JSONObject().put("id", "u101").put("name", "Vikram Das").put("following", new JSONArray().put("u100")));
        final List<Object> results = new CopyOnWriteArrayList<>();
        new FollowListRepository().loadFollowList("followers", "u100", Aspect.PRE, null, new AsyObserverAdapter<List<ResponseBean>>() {
            @Override
            public void onFailure(Failure failure) {
                results.add(failure);
            }

            @Override
            public void onSuccess(List<ResponseBean> beans) {
                results.add(beans == null ? "no rows" : beans.get(0).nickname);
            }
        });

        assertTrue(waitFor(() -> results.contains("Vikram Das"), 10000));
        waitFor(() -> false, 500);
        assertEquals(Arrays.asList((Object) "Vikram Das"), results);
    }
}
