package com.elrinix.biubiu.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.TaobaoIntentServiceTest;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.LoginActivity;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.me.MeActivity;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's unread badge and the message centre, against the server stand-in's alerts host.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        server.store().reset();
        // Start-up restores the stored account; the tests log in after it.
        TaobaoIntentServiceTest.startUp();
        server.clearRequests();
    }

    private static void login(String uid, int status) {
        AccountEntity account = new AccountEntity();
        account.setAccountId(uid);
        account.setServiceTicket("st-" + uid);
        account.setLoginStatus(status);
        AccountManager.getInstance().saveAccount(account);
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private Intent nextStarted(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                if (started[0] == null && from != null) {
                    started[0] = shadowOf(from).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Runs the step that resumes Home and returns its red dot once the unread count is in. */
    private TextView redDotAfter(HomePageActivity home, Runnable resume) throws Exception {
        final int[] count = {-1};
        MessageManager.IMsgDataChangeObserver observer = new MessageManager.IMsgDataChangeObserver() {
            @Override
            public void msgUnReadRefresh(int unReadMsg) {
                count[0] = unReadMsg;
            }
        };
        MessageManager.InstanceHolder.getInstance().observers.add(observer);
        resume.run();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count[0] >= 0;
            }
        }));
        MessageManager.InstanceHolder.getInstance().observers.remove(observer);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) home.findViewById(R.id.homepage_content_main_icon_msg_red_dot);
    }

    private static MessageListAdapter adapter(RecyclerView list) {
        return (MessageListAdapter) ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.msg_content);
            if (content != null && content.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    @Test
    public void homeShowsUnreadCountAndTheDrawerOpensTheMessagesThatClearIt() throws Exception {
        login("u100", AccountManager.LOGIN_SUCCESS);
        final ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class);
        TextView dot = redDotAfter(home.get(), new Runnable() {
            @Override
            public void run() {
                home.setup();
            }
        });
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("5", dot.getText().toString());

        // The drawer's messages entry (the first row of its list) opens the message centre.
        final ViewGroup items = (ViewGroup) home.get().findViewById(R.id.item_container);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getChildCount() > 0;
            }
        }));
        // The drawer's entry carries the same count.
        assertEquals("5", ((TextView) ((ViewGroup) items.getChildAt(0)).getChildAt(1)).getText().toString());
        items.getChildAt(0).performClick();
        Intent open = nextStarted(home.get());
        assertEquals(MessageMainActivity.class.getName(), open.getComponent().getClassName());
        final MessageMainActivity centre = Robolectric.buildActivity(MessageMainActivity.class, open).setup().get();
        assertEquals("u100", server.await("/api/v1/msg", 1, 30000).params.get("user_id"));
        final RecyclerView list = (RecyclerView) centre.findViewById(R.id.msg_list);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 2560);
                return list.getAdapter().getItemCount() >= 5;
            }
        }));
        assertEquals("@Vikram Das liked your video",
                ((TextView) row(list, "liked").findViewById(R.id.msg_content)).getText().toString());

        // A follow message opens the sender's profile; a featured one opens its link.
        row(list, "started following you").performClick();
        Intent profile = nextStarted(centre);
        assertEquals(MeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u103", profile.getBundleExtra("router_extra").getString("uid"));
        // The tapped row is stored as read.
        final String followId = adapter(list).messages.get(1).getMsgId();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final MessageEntity[] stored = new MessageEntity[1];
                Thread query = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        stored[0] = ((MessageDao) MessageDataSource.getInstance().value).getMsg(followId);
                    }
                });
                query.start();
                query.join();
                return stored[0] != null && stored[0].getStatus() == 1;
            }
        }));
        row(list, "FEATURED").performClick();
        Intent link = nextStarted(centre);
        assertEquals("c2", link.getBundleExtra("router_extra").getString("cid"));

        // Reading them cleared the count: back on Home the badge is gone.
        assertEquals(View.GONE, redDotAfter(home.get(), new Runnable() {
            @Override
            public void run() {
                home.pause().resume();
            }
        }).getVisibility());
    }

    /** Posts count messages to uid, a second apart, newest first from now. */
    private void post(String uid, int count) throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            server.store().postMessage(new JSONObject().put("to", uid).put("type", 1).put("from", "u100")
                    .put("text", "liked your video #" + i).put("itemId", "1001").put("time", now - 60000L - i * 1000L));
        }
    }

    @Test
    public void theBadgeShowsUpTo99AndAMessageLinkOpensOnlyForItsSignedInAccount() throws Exception {
        login("u101", AccountManager.LOGIN_SUCCESS);
        post("u101", 8);
        final ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class);
        assertEquals("9", redDotAfter(home.get(), new Runnable() {
            @Override
            public void run() {
                home.setup();
            }
        }).getText().toString());
        post("u101", 141);
        assertEquals("99+", redDotAfter(home.get(), new Runnable() {
            @Override
            public void run() {
                home.pause().resume();
            }
        }).getText().toString());

        // rocketsbiu://msgbox?uid= (a push's link) opens the box only for the account it names.
        Intent other = new Intent("com.elrinix.biubiu.intent.action.INVOKE", Uri.parse("rocketsbiu://msgbox?uid=u999"));
        home.newIntent(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        home.newIntent(new Intent(other).setData(Uri.parse("rocketsbiu://msgbox?uid=u101")));
        assertEquals(MessageMainActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());

        // Signed out, a login is asked for first.
        login("u101", AccountManager.LOGOUT_SUCCESS);
        home.newIntent(new Intent(other).setData(Uri.parse("rocketsbiu://msgbox?uid=u101")));
        assertEquals(LoginActivity.class.getName(), nextStarted(home.get()).getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsTheOlderPageAfterNextTime() throws Exception {
        login("u102", AccountManager.LOGIN_SUCCESS);
        post("u102", 24);
        MessageMainActivity centre = Robolectric.buildActivity(MessageMainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) centre.findViewById(R.id.msg_list);
        // Laying out shows the end of the first page (20 rows), which asks for the rest.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 100000);
                return server.requests("/api/v1/msg").size() >= 2;
            }
        }));
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter(list).getItemCount() == 25;
            }
        }));
        StubServer.Request first = server.requests("/api/v1/msg").get(0);
        StubServer.Request second = server.requests("/api/v1/msg").get(1);
        assertNull(first.params.get("next_time"));
        List<MessageEntity> rows = adapter(list).messages;
        assertEquals(rows.get(19).getMsgTime(), second.params.get("next_time"));
        assertTrue(rows.get(20).getContent().contains("#20"));
        Set<String> ids = new HashSet<>();
        for (MessageEntity row : rows) {
            ids.add(row.getMsgId());
        }
        assertEquals(25, ids.size());
    }
}
