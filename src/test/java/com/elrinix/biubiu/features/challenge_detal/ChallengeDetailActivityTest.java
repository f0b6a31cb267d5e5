package com.elrinix.biubiu.features.challenge_detal;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.media.video.VideoGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailActivityTest {

    @Test
    public void challengeRouteShowsIntroCountAndClipsAndMakeOneCarriesTheChallenge() throws Exception {
        RoutedScreen.server();
        ActivityController<ChallengeDetailActivity> c = RoutedScreen.open(RoutedScreen.navigate("challenge?cid=c1&title=Dance"));
        final ChallengeDetailActivity a = c.get();
        AutoLoadMoreRecycleView list = (AutoLoadMoreRecycleView) a.findViewById(R.id.common_layer_id_content);
        final CardViewAdapter clips = (CardViewAdapter) ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter;
        final TextView count = (TextView) a.findViewById(R.id.challenge_count);
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clips.getItemCount() == 2 && count.getVisibility() == View.VISIBLE;
            }
        });
        // c1's clips are 1001 and 1004; the server's title replaces the routed one.
        assertEquals("Dance Off", ((TextView) a.findViewById(R.id.title_bar_center)).getText().toString());
        assertEquals("2 Related videos", count.getText().toString());
        assertEquals("Show us your best moves, anywhere, any music.",
                ((TextView) a.findViewById(R.id.challenge_content)).getText().toString());
        assertEquals("1001", clips.getCardAt(0).getItemId());
        assertEquals("1004", clips.getCardAt(1).getItemId());

        a.findViewById(R.id.player).performClick();
        List<Intent> started = RoutedScreen.grantRequestedPermissions(a);
        Intent grid = started.get(0);
        assertEquals(VideoGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("c1", grid.getStringExtra("challenge_id"));
        assertEquals("Dance Off", grid.getStringExtra("challenge_title"));
        c.pause().stop().destroy();
    }
}
