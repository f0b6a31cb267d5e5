/*
 * RecyclerView adapter for challenge search rows, each showing the name, "<count> Clips" and a
 * create label shown only when isCreate is set. Clicks go to the ISearchListener: on a create row
 * both the row and the label call onCreateChallenge, while other rows call onClickItem. The
 * adapter keeps its own list, which setItems refills and addItem prepends to.
 */
package com.elrinix.biubiu.features.challenge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ChallengeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    protected Context context;
    protected LayoutInflater inflater;
    protected ISearchListener listener;
    /**
     * Owned list that is never replaced, so setItems copies into it instead of keeping the
     * caller's list.
     */
    protected List<ChallengeItemEntity> items = new ArrayList<>();
    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;
        public TextView createView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.challenge_title);
            countView = itemView.findViewById(R.id.challenge_count);
            createView = itemView.findViewById(R.id.create);
        }
    }

    public ChallengeSearchAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.challenge_recycle_item_search, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // instanceof already rejects null; any other holder type is left unbound.
        if (null != holder && holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder)holder;
            final ChallengeItemEntity data = items.get(position);
            viewHolder.titleView.setText(data.name);
            // The count is appended to " Clips", e.g. "12" becomes "12 Clips".
            viewHolder.countView.setText(data.challengtCount + " Clips");
            viewHolder.createView.setVisibility(data.isCreate ? View.VISIBLE : View.GONE);
            // Set on every bind; the label can only be tapped on create rows because it is GONE
            // otherwise.
            viewHolder.createView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (null != listener) {
                        listener.onCreateChallenge(data);
                    }
                }
            });
            // Row taps choose by isCreate, so a create row never reaches onClickItem.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (data.isCreate) {
                        if (null != listener) {
                            listener.onCreateChallenge(data);
                        }
                    } else {
                        if (null != listener) {
                            listener.onClickItem(data);
                        }
                    }

                }

            });
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live backing list; callers that change it must send the change notifications
     * themselves.
     */
    public final List getItems() {
        return items;
    }

    /**
     * Clears and copies, so a null list leaves the adapter empty, then redraws all rows.
     */
    public void setItems(List<ChallengeItemEntity> items) {
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * New items go to the top, and only that insertion is notified.
     */
    public final void addItem(ChallengeItemEntity item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * With no listener set, every click is ignored.
     */
    public final void setSearchListener(ISearchListener listener) {
        this.listener = listener;
    }

    public interface ISearchListener {
        void onClickItem(ChallengeItemEntity data);

        void onCreateChallenge(ChallengeItemEntity data);
    }


}
