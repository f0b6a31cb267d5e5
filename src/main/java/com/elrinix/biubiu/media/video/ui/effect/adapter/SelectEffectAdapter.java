/*
 * Feeds EffectBean items into a single-choice list of effect cells. Each cell plays a looping GIF
 * loaded from assets by position, shows the bean's name, and takes its selected look from
 * bean.selected. A click clears the previous selection in the model and in its holder, then marks
 * the clicked cell, stores selectedPosition and tells onItemClickListener. The held recyclerView
 * is used to find the previously selected holder; when that holder is off screen,
 * notifyItemChanged makes it rebind later with the cleared flag.
 */
package com.elrinix.biubiu.media.video.ui.effect.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.ui.adapter.CachedViewHolder;
import com.elrinix.biubiu.media.video.ui.adapter.ItemListAdapter;
import com.elrinix.biubiu.media.video.ui.effect.bean.EffectBean;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public final class SelectEffectAdapter extends ItemListAdapter<EffectBean, CachedViewHolder> {
	/**
	 * Index of the current selection; it starts at 0 whatever the beans' selected flags say.
	 */
	int selectedPosition = 0;
	public OnItemClickListener onItemClickListener;
	RecyclerView recyclerView;
	private Context context2;
	private int itemSize;

	@Override
	public final CachedViewHolder createItemHolder(ViewGroup viewGroup) {
		EffectViewHolder holder = new EffectViewHolder(viewGroup, R.layout.lf_ugc_publish_record_effect_item);
		// The same size on both sides keeps the image frame square.
		holder.imageFrame.getLayoutParams().width = itemSize;
       holder.imageFrame.getLayoutParams().height = itemSize;
		return holder;
	}

	@Override
	public final void bindItemHolder(CachedViewHolder cachedViewHolder, final int position) {
		final EffectViewHolder effectHolder = (EffectViewHolder) cachedViewHolder;
		final EffectBean bean = getItem(position);
		if (bean != null) {
			AssetFileDescriptor fileDescriptor = null;
			try {
				// The asset is picked by adapter position, not by bean content, so item 3 plays
				// "effect/3.gif" and the asset order must match the list order.
				String path = "effect/" + position + ".gif";
				fileDescriptor = context2.getAssets().openFd(path);
				GifDrawable drawable = new GifDrawable(fileDescriptor);
				drawable.setLoopCount(0); // 0 will repeat forever
				effectHolder.effectDemo.setImageDrawable(drawable);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				// Closes the descriptor whether or not decoding succeeded; a failure to close is
				// only logged.
				if (fileDescriptor != null) {
					try {
						fileDescriptor.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			//数据被选择的样式
			if (!bean.selected) {
				effectHolder.coverImage.setSelected(false);
				effectHolder.nameText.setSelected(false);
			} else {
				effectHolder.coverImage.setSelected(true);
				effectHolder.nameText.setSelected(true);
			}

			effectHolder.nameText.setText(bean.name);

			effectHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Clicking the already selected cell clears its bean here, then sets it back
					// to true below.
					EffectBean oldEffect = getItem(SelectEffectAdapter.this.selectedPosition);
					if (oldEffect != null) {
						oldEffect.selected = false;
					}

					// Returns null when the old item is not laid out, so the else branch schedules
					// a rebind instead.
					EffectViewHolder oldHolder = (EffectViewHolder) recyclerView.findViewHolderForLayoutPosition(SelectEffectAdapter.this.selectedPosition);
					if (oldHolder != null) {
						oldHolder.nameText.setSelected(false);
						oldHolder.coverImage.setSelected(false);
					} else {
						SelectEffectAdapter.this.notifyItemChanged(SelectEffectAdapter.this.selectedPosition);
					}

					effectHolder.coverImage.setSelected(true);
					effectHolder.nameText.setSelected(true);
					bean.selected = true;
					SelectEffectAdapter.this.selectedPosition = position;
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(effectHolder.itemView, bean, position);
					}
				}
			});
		}
	}

	public SelectEffectAdapter(Context context, List<EffectBean> list, RecyclerView recyclerView, int itemSize) {
		super(context, list);
		this.recyclerView = recyclerView;
		context2 = context;
		this.itemSize = itemSize;
	}

	/**
	 * Returns null for a null list or an out-of-range position instead of throwing.
	 */
	public final EffectBean getListItem(int position) {
		return this.items != null && position >= 0 && position < this.items.size() ? this.items.get(position) : null;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, EffectBean effect, int position);
	}
}
