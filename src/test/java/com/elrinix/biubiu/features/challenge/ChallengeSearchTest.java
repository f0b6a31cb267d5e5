package com.elrinix.biubiu.features.challenge;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.media.video.CreateFlow;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.elrinix.biubiu.features.homepage.HomeSteps.texts;
import static com.elrinix.biubiu.media.video.CreateFlow.click;
import static com.elrinix.biubiu.media.video.CreateFlow.route;
import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A challenge is searched on the server and picked; the title screen returns its title. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeSearchTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = CreateFlow.server();
    }

    /** The search results of the screen, once they are on screen. */
    private static RecyclerView results(Activity screen, final int count) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.search_cycler).findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() >= count && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        TextView title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.challenge_title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void aChallengePickedFromTheSearchComesBack() throws Exception {
        Activity search = route("challenge_search");
        ((EditText) search.findViewById(R.id.edit)).setText("chai");
        RecyclerView list = results(search, 2);

        assertEquals("chai", server.requests("/api/v1/battle").get(0).params.get("key"));
        // The key itself is offered first, to create a challenge of that name.
        assertEquals("chai", title(list, 0));
        assertEquals("Chai Time", title(list, 1));
        click(list.findViewHolderForAdapterPosition(1).itemView);

        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("c2", shadowOf(search).getResultIntent().getStringExtra("id"));
        assertEquals("Chai Time", shadowOf(search).getResultIntent().getStringExtra("name"));
    }

    /** Clearing the box after a search that matched nothing shows the challenge list again. */
    @Test
    public void clearingAFruitlessSearchShowsTheChallengeListAgain() throws Exception {
        Activity search = route("challenge_search");
        RecyclerView list = results(search, 2);
        assertEquals("Dance Off", title(list, 0));
        EditText edit = search.findViewById(R.id.edit);
        edit.setText("zebra");
        // Only the entry offering to create "zebra" is left.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && "zebra".equals(title(list, 0)));

        edit.setText("");
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null
                && "Dance Off".equals(title(list, 0)) && "Chai Time".equals(title(list, 1)));
    }

    @Test
    public void theTitleScreenTakesAPickedChallengesNameAndReturnsTheTitle() throws Exception {
        Activity title = route("biubiu_challenge?title=&challenge_id=c1");
        ((EditText) title.findViewById(R.id.edit)).setText("dance");
        RecyclerView list = results(title, 1);
        assertEquals("Dance Off", title(list, 0));
        click(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("Dance Off", ((EditText) title.findViewById(R.id.edit)).getText().toString());

        click(title.findViewById(R.id.title_bar_right));
        assertTrue(title.isFinishing());
        ChallengeItemEntity data = shadowOf(title).getResultIntent().getParcelableExtra("data");
        assertEquals("Dance Off", data.name);
        assertEquals("c1", data.id);
    }

    @Test
    public void titleChecksAnEmptyKeyIsNotSearchedAndALongTitleIsCut() throws Exception {
        Activity search = route("challenge_search");
        EditText edit = search.findViewById(R.id.edit);
        edit.setText("");
        CreateFlow.idle();
        assertEquals(0, server.requests("/api/v1/battle").size());
        edit.setText(new String(new char[150]).replace('\0', 'x'));
        assertEquals(30, edit.getText().length());
        results(search, 1);
        assertEquals(edit.getText().toString(), server.requests("/api/v1/battle").get(0).params.get("key"));

        Activity title = route("biubiu_challenge");
        EditText titleEdit = title.findViewById(R.id.edit);
        titleEdit.setText("\u0645\u0631\u062d\u0628\u0627 \ud83d\ude00 " + new String(new char[120]).replace('\0', 'y'));
        assertEquals(100, titleEdit.getText().length());
        click(title.findViewById(R.id.title_bar_right));
        assertNull(shadowOf(title).getResultIntent().getStringExtra("id"));
        assertEquals(titleEdit.getText().toString(), shadowOf(title).getResultIntent().getStringExtra("name"));
    }

    /** Opened without a challenge id, as the record and post screens open it. */
    @Test
    public void theTitleScreenReturnsTheIdOfThePickedChallenge() throws Exception {
        Activity title = route("biubiu_challenge?title=");
        ((EditText) title.findViewById(R.id.edit)).setText("chai");
        RecyclerView list = results(title, 1);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        click(title.findViewById(R.id.title_bar_right));
        assertEquals("Chai Time", shadowOf(title).getResultIntent().getStringExtra("name"));
        assertEquals("c2", shadowOf(title).getResultIntent().getStringExtra("id"));
    }

    /** The answer for the key typed before arrives after a new key is typed; it is not listed. */
    @Test
    public void theAnswerForAnEarlierKeyIsNotListedUnderTheNewKey() throws Exception {
        Activity search = route("challenge_search");
        EditText edit = search.findViewById(R.id.edit);
        edit.setText("chai");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        server.await("/api/v1/battle", 1, 10000);
        edit.setText("dance");
        RecyclerView list = results(search, 2);
        waitFor(() -> server.requests("/api/v1/battle").size() >= 2);
        CreateFlow.idle();
        for (int i = 0; list.findViewHolderForAdapterPosition(i) != null; i++) {
            assertNotEquals("Chai Time", title(list, i));
        }
        assertEquals("Dance Off", title(list, 1));
    }

    /** A page of results that failed to load is asked for again when the list is pulled again. */
    @Test
    public void aPageOfResultsThatFailedIsAskedForAgain() throws Exception {
        Activity search = route("challenge_search");
        addRunChallenges(server);
        ((EditText) search.findViewById(R.id.edit)).setText("run");
        RecyclerView list = results(search, 2);
        server.stop();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        String error = search.getString(R.string.common_tips_network_error);
        waitFor(() -> texts(list).contains(error));

        StubServer again = StubServer.start();
        addRunChallenges(again);
        list.scrollBy(0, -20);
        list.scrollBy(0, 20);
        waitFor(() -> !again.requests("/api/v1/battle").isEmpty());
        assertEquals("2", again.requests("/api/v1/battle").get(0).params.get("page"));
    }

    /** Twelve challenges whose titles hold "run": more than one page of results. */
    private static void addRunChallenges(StubServer server) throws Exception {
        for (int i = 1; i <= 12; i++) {
            server.store().putChallenge(new JSONObject().put("id", "r" + i).put("title", "Run " + i));
        }
    }

    /** A row added to the top of a shown list appears above the rows already there. */
    @Test
    public void aRowAddedToAShownListGoesOnTop() throws Exception {
        Activity search = route("challenge_search");
        RecyclerView list = results(search, 2);
        ChallengeItemEntity added = new ChallengeItemEntity();
        added.id = "c9";
        added.name = "Night Run";
        ((ChallengeSearchAdapter) ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter).addItem(added);
        CreateFlow.idle();
        assertEquals("Night Run", title(list, 0));
        assertEquals("Dance Off", title(list, 1));
        assertEquals("Chai Time", title(list, 2));
    }
}
