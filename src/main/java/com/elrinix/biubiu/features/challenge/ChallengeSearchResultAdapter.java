/*
 * Shows challenge search results as rows of titles, inflating one search-item layout per row and
 * sending taps to the listener held by the parent adapter. setItems copies a non-empty list,
 * strips null entries and entries flagged isCreate, and hands the copy to the parent adapter,
 * which owns items; binding then reads items by position. A row whose entry is flagged isCreate is
 * hidden, and tapping it calls onCreateChallenge instead of onClickItem.
 */
package com.elrinix.biubiu.features.challenge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.Predicate;

import java.util.ArrayList;
import java.util.List;

public final class ChallengeSearchResultAdapter extends ChallengeSearchAdapter {

    public ChallengeSearchResultAdapter(Context context) {
        super(context);
    }

    /**
     * hintView is the whole inflated row, so changing its visibility shows or hides the entire
     * row; titleView is the challenge_title text inside it.
     */
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public View hintView;
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            hintView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.challenge_title);
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is ignored,
        // so every row uses this one layout.
        View itemView = inflater.inflate(R.layout.biu_challenge_recycle_item_search, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A holder of any other type is left unbound for this position.
        if (holder == null || !(holder instanceof ItemViewHolder)) {
            return;
        }

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final ChallengeItemEntity item = items.get(position);

        itemHolder.titleView.setText(item.name);

        // A new listener is set on each bind so it captures the item now at this position;
        // listener is read at tap time, so a listener set or cleared after binding still takes
        // effect.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (item.isCreate) {
                    if (listener != null) {
                        listener.onCreateChallenge(item);
                    }
                } else {
                    if (listener != null) {
                        listener.onClickItem(item);
                    }
                }
            }
        });

        // Visibility is set in both branches because holders are recycled, and a row hidden for a
        // create entry would otherwise stay hidden when reused for a normal one.
        if (item.isCreate) {
            itemHolder.hintView.setVisibility(View.GONE);

        } else {
            itemHolder.hintView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void setItems(List<ChallengeItemEntity> entityList) {
        if (entityList != null && !entityList.isEmpty()) {
            // Filtering works on a copy, so the caller's list is left untouched; for example [A,
            // null, B with isCreate] becomes [A].
            ArrayList<ChallengeItemEntity> resultEntityList = new ArrayList<>(entityList);
            CollectionUtil.removeAllMatching(resultEntityList, new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    ChallengeItemEntity entity = (ChallengeItemEntity) object;
                    return entity == null || entity.isCreate;

                }
            });
            super.setItems(resultEntityList);
        } else {
            // A null or empty list goes to the parent unchanged, without a copy.
            super.setItems(entityList);
        }
    }
}
