/*
 * Renders one challenge card: a title, an optional corner mark, a formatted challenge count, and a
 * horizontal strip of items filled by a ChallengeItemAdapter. onCreateView builds the strip once
 * per view. onBind depends on that setup; on every bind it refills the texts and the strip and
 * sets a card click that opens the challenge page. The recycle and window attach/detach hooks do
 * nothing.
 */
package com.elrinix.biubiu.features.homepage.content.tab_challenge.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.BaseCardView;
import com.elrinix.biubiu.features.base.card.view.ICardViewHolder;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.text.StringUtil;

/**
 * Des：挑战卡片通用模版
 */
public class ChallengeCardView extends BaseCardView {
    @Override
    protected final int getLayoutId() {
        return R.layout.card_challenge_hor_home;
    }

    @Override
    public int getCardType() {
        // Type 0 matches the fragment's registration and the type the view model's matcher keeps
        // for cards that have items.
        return 0;
    }

    @Override
    public View onCreateView(Context context) {
        // The base class inflates getLayoutId(), and every getView() lookup below relies on that
        // view.
        View view = super.onCreateView(context);

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.item_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setInitialPrefetchItemCount(4);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, replacing the strip's list on rebind is not animated.
        recyclerView.setItemAnimator(null);

        ChallengeItemAdapter adapter = new ChallengeItemAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setRecycledViewPool(this.layoutManager);
        return view;
    }

    @Override
    public void onBind(final CardEntity entity, ICardViewHolder holder) {
        TextView titleTextView = (TextView) getView().findViewById(R.id.txt_title);
        TextView markTextView = (TextView) getView().findViewById(R.id.txt_mark);
        TextView countTextView = (TextView) getView().findViewById(R.id.txt_item_count);
        CardBean cardBean = entity.getCardBean();
        titleTextView.setText(cardBean.getTitle());
        // INVISIBLE rather than GONE keeps the mark's space, so the layout does not shift between
        // cards.
        if (StringUtil.isNotEmpty(cardBean.getCornerMark())) {
            markTextView.setVisibility(View.VISIBLE);
            markTextView.setText(cardBean.getCornerMark());
        } else {
            markTextView.setVisibility(View.INVISIBLE);
        }
        //noinspection ResourceType
        countTextView.setText(CountFormatter.format(cardBean.getChallengeCount()));

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.item_container);
        // The cast relies on the adapter installed in onCreateView.
        ChallengeItemAdapter adapter = (ChallengeItemAdapter) recyclerView.getAdapter();
        // sourceTag and cardId are set before submitList so item clicks in this strip report this
        // card's values.
        adapter.sourceTag = getSpmKey();
        adapter.cardId = cardBean.getId();
        adapter.submitList(cardBean.getList());
        // Resets the strip to its start so a reused view does not keep the previous card's scroll
        // offset.
        recyclerView.scrollToPosition(0);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is a "challenge" URL carrying cid as the entity's item id and then
                // the card title as title. It is opened with this card's source key.
                String url = URLUtil.buildUrl("challenge", "cid", entity.getItemId());
                url = URLUtil.buildUrl(url, "title", entity.getCardBean().getTitle());
                RocketsRouter.openUrlFrom(getSpmKey(), url);
            }
        });
    }

    @Override
    public void onViewRecycled(ICardViewHolder holder) {

    }

    @Override
    public void onViewAttachedToWindow() {

    }

    @Override
    public void onViewDetachedFromWindow() {

    }
}
