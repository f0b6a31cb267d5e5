package com.elrinix.biubiu.features.homepage.sidebar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.base.login.LoginActivity;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.me.MeActivity;
import com.elrinix.biubiu.features.profile.ProfileSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.elrinix.biubiu.base.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageSidebarAccountTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.server();
        AccountTestSupport.signOut();
    }

    private final List<ActivityController<HomePageActivity>> homes = new ArrayList<>();

    /** Home registers itself as the app's current activity until it is destroyed; later tests route through it. */
    @After
    public void tearDown() {
        for (ActivityController<HomePageActivity> home : homes) {
            home.pause().stop().destroy();
        }
    }

    private Activity home() throws Exception {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        homes.add(controller);
        final Activity home = controller.get();
        assertTrue(waitFor(() -> home.findViewById(R.id.header_name) != null, 5000));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // whatever Home started on its own
        }
        return home;
    }

    private static Intent tapped(View v) {
        v.performClick();
        AccountTestSupport.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View row(Activity home, int titleRes) {
        ViewGroup items = (ViewGroup) home.findViewById(R.id.item_container);
        String title = home.getString(titleRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) items.getChildAt(i);
            if (title.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The drawer's header signs in when signed out and opens the own profile when signed in; its setting row opens the settings. */
    @Test
    public void drawerLeadsToLoginProfileAndSettings() throws Exception {
        Activity home = home();
        assertEquals(home.getString(R.string.homepage_sidebar_name_not_login),
                ((TextView) home.findViewById(R.id.header_name)).getText().toString());
        Intent login = tapped(home.findViewById(R.id.header));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("biu.home.slide.login", login.getBundleExtra("router_extra").getString("spm"));

        Intent settings = tapped(row(home, R.string.homepage_sidebar_item_setting));
        assertEquals(ProfileSettingActivity.class.getName(), settings.getComponent().getClassName());

        AccountTestSupport.signIn("u100", "Asha Rao");
        final Activity signedIn = home();
        assertTrue(waitFor(() -> "Asha Rao".equals(((TextView) signedIn.findViewById(R.id.header_name)).getText().toString()), 5000));
        Intent me = tapped(signedIn.findViewById(R.id.header));
        assertEquals(MeActivity.class.getName(), me.getComponent().getClassName());
        assertEquals("u100", me.getBundleExtra("router_extra").getString("uid"));
    }
}
