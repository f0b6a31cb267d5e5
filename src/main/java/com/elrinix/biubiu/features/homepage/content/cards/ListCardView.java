/*
 * Binds a summary card that shows a title, a formatted count and up to three thumbnails of child
 * items. The first thumbnail is also loaded as the card background. Tapping the card opens a
 * challenge route, built from the item id and title, through the app router.
 */
package com.elrinix.biubiu.features.homepage.content.cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.BaseCardView;
import com.elrinix.biubiu.features.base.card.view.ICardViewHolder;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.common.util.net.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class ListCardView extends BaseCardView {
    @Override
    protected final int getLayoutId() {
        return R.layout.card_challenge_summary_home;
    }

    @Override
    public int getCardType() {
        // Type code 1 tells this card view apart from others; MemeVideoCardView returns 2.
        return 1;
    }

    @Override
    public void onBind(final CardEntity cardEntity, ICardViewHolder holder) {
        View bgFrame = getView().findViewById(R.id.bg_frame);
        TextView txtTitle = (TextView) getView().findViewById(R.id.txt_title);
        TextView txtTotal = (TextView) getView().findViewById(R.id.txt_item_count);
        ImageView itemImage01 = (ImageView) getView().findViewById(R.id.item_01);
        ImageView itemImage02 = (ImageView) getView().findViewById(R.id.item_02);
        ImageView itemImage03 = (ImageView) getView().findViewById(R.id.item_03);
        // All three slots start invisible so a reused view does not keep images from a previous
        // bind, and INVISIBLE keeps their layout space; only slots with a matching child are shown
        // again.
        itemImage01.setVisibility(View.INVISIBLE);
        itemImage02.setVisibility(View.INVISIBLE);
        itemImage03.setVisibility(View.INVISIBLE);
        List<ImageView> viewList = new ArrayList<>(3);
        viewList.add(itemImage01);
        viewList.add(itemImage02);
        viewList.add(itemImage03);
        CardBean cardBean = cardEntity.getCardBean();
        txtTitle.setText(cardBean.getTitle());
        txtTotal.setText(CountFormatter.format(cardBean.getChallengeCount()));
        List<CardBean> list = cardBean.getList();
        // Stays empty when the list has no items, and the background request is then given that
        // empty string.
        String bgUrl = "";
        // Fills at most three slots. For example, with two children slots 0 and 1 get thumbnails
        // and slot 2 stays invisible; children beyond the third are ignored.
        for (int i = 0; i < viewList.size(); i++) {
            if (i < list.size()) {
                ImageView view = viewList.get(i);
                view.setVisibility(View.VISIBLE);
                String thumbUrl = PostHelper.getThumbOrLocalUrl(list.get(i));
                if (i == 0) {
                    bgUrl = thumbUrl;
                }
                ImageHelper.newRequest(thumbUrl).into(view, null);
            }
        }

        ImageHelper.newRequest(bgUrl).into(bgFrame, null);

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time, with the item id as cid and the title read from
                // the card bean as title.
                String url = URLUtil.appendParam("challenge", "cid", cardEntity.getItemId());
                url = URLUtil.appendParam(url, "title", cardEntity.getCardBean().getTitle());
                RocketsRouter.openUrlFrom(getSpmKey(), url);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow() {

    }

    @Override
    public void onViewDetachedFromWindow() {
    }

    @Override
    public void onViewRecycled(ICardViewHolder holder) {

    }
}
