package com.elrinix.biubiu.features.homepage.content.tab_challenge;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.base.card.CardViewAdapter;
import com.elrinix.biubiu.features.challenge_detal.ChallengeDetailActivity;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Nothing in the app builds this tab (HomeTabPagerAdapter makes only the Biu and New tabs), so the
 * test hosts it in a plain FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TabChallengeFragmentTest {

    @Test
    public void challengeCardsListTheChallengesAndACardOpensItsChallengePage() throws Exception {
        RoutedScreen.server();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        TabChallengeFragment tab = new TabChallengeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final AutoLoadMoreRecycleView list = (AutoLoadMoreRecycleView) tab.getView().findViewById(R.id.common_layer_id_content);
        final CardViewAdapter cards = (CardViewAdapter) ((AutoLoadMoreRecycleView.LoadMoreAdapter) list.getAdapter()).wrappedAdapter;
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getItemCount() == 2 && list.getChildCount() > 0;
            }
        });
        assertEquals("c1", cards.getCardAt(0).getItemId());
        assertEquals(2, cards.getCardAt(0).getCardBean().getList().size());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Dance Off", ((TextView) first.itemView.findViewById(R.id.txt_title)).getText().toString());

        first.itemView.performClick();
        Intent page = RoutedScreen.nextStarted(ChallengeDetailActivity.class);
        ActivityController<ChallengeDetailActivity> c = RoutedScreen.open(page);
        final ChallengeDetailActivity detail = c.get();
        final TextView intro = (TextView) detail.findViewById(R.id.challenge_content);
        RoutedScreen.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return intro.getText().length() > 0;
            }
        });
        assertEquals("Show us your best moves, anywhere, any music.", intro.getText().toString());
        c.pause().stop().destroy();
        host.pause().stop().destroy();
    }
}
