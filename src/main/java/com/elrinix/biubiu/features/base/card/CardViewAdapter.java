/*
 * Feeds CardEntity items to a RecyclerView through ListAdapter, which diffs each submitted list
 * with DIFF_CALLBACK. Each item's card type becomes its view type, and the factory builds an
 * ICardView for it. CardViewHolder inflates that view and keeps it, so binding, recycling and
 * window attach and detach events are forwarded to it. deleteListener and adapterListener are
 * public fields, read at creation and attach time.
 */
package com.elrinix.biubiu.features.base.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elrinix.biubiu.features.base.card.base.ICardDeleteListener;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.view.BaseCardView;
import com.elrinix.biubiu.features.base.card.view.ICardView;
import com.elrinix.biubiu.features.base.card.view.ICardViewFactory;
import com.elrinix.biubiu.features.base.card.view.ICardViewHolder;
import com.elrinix.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class CardViewAdapter extends android.support.v7.recyclerview.extensions.ListAdapter<CardEntity, RecyclerView.ViewHolder> {
	private static final android.support.v7.util.DiffUtil.ItemCallback<CardEntity> DIFF_CALLBACK
			= new android.support.v7.util.DiffUtil.ItemCallback<CardEntity>() {
		// Items count as the same when their item ids are equal.
		@Override
		public boolean areItemsTheSame(CardEntity oldEntity, CardEntity newEntity) {
			return StringUtil.isEqual(oldEntity.getItemId(), newEntity.getItemId());
		}

		@Override
		public boolean areContentsTheSame(CardEntity oldEntity, CardEntity newEntity) {
			return oldEntity == newEntity;
		}
	};

	/**
	 * Read when a holder is created, so it must be set before the first views exist; holders
	 * created earlier keep the value they got.
	 */
	public ICardDeleteListener deleteListener;
	public ICardAdapterListener adapterListener;
	private RecyclerView.RecycledViewPool recycledViewPool;
	private ICardViewFactory cardViewFactory;

	public interface ICardAdapterListener {
		void onViewAttachedToWindow(RecyclerView.ViewHolder holder, CardEntity entry);
	}

	public CardViewAdapter(final ICardViewFactory factory) {
		super(DIFF_CALLBACK);

		recycledViewPool = new RecyclerView.RecycledViewPool();
		// Caps recycled views of view type 0 at 20 in the pool shared with every BaseCardView.
		recycledViewPool.setMaxRecycledViews(0, 20);

		cardViewFactory = factory;
	}

	public boolean isEmpty() {
		return getItemCount() == 0;
	}

	@Override
	public int getItemViewType(int position) {
		CardEntity card = getItem(position);
		// The card type number is what the factory later receives as viewType.
		return card.getCardType();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		ICardView cardView = cardViewFactory.createCardView(parent.getContext(),
				viewType, parent);
		// Only BaseCardView instances receive the shared pool and the delete listener; other
		// ICardView types get neither.
		if (cardView instanceof BaseCardView) {
			((BaseCardView) cardView).setLayoutManager(recycledViewPool);
			((BaseCardView) cardView).setDeleteListener(deleteListener);
		}
		return new CardViewHolder(parent.getContext(), cardView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		CardViewHolder cardHolder = (CardViewHolder) holder;
		// The position is set before onBind, so the card can read it while binding.
		cardHolder.cardView.setPosition(position);
		cardHolder.cardView.onBind(getItem(position), cardHolder);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
		CardViewHolder cardHolder = (CardViewHolder) holder;
		cardHolder.cardView.setPosition(position);
		cardHolder.cardView.onBind(getItem(position), cardHolder);
	}

	public CardEntity getCardAt(int position) {
		return getItem(position);
	}

	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		((CardViewHolder) holder).cardView.onViewRecycled((CardViewHolder) holder);
	}

	@Override
	public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		((CardViewHolder) holder).cardView.onViewAttachedToWindow();

		// Holders at NO_POSITION are skipped, so getItem is never called with -1.
		if (adapterListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
			CardEntity card = getItem(holder.getAdapterPosition());
			adapterListener.onViewAttachedToWindow(holder, card);
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		((CardViewHolder) holder).cardView.onViewDetachedFromWindow();
	}

	public static final class CardViewHolder extends RecyclerView.ViewHolder implements ICardViewHolder {

		public ICardView cardView;

		public CardViewHolder(Context context, ICardView view) {
			// The item view comes from the card view's onCreateView and is sized to full width and
			// content height.
			super(view.onCreateView(context));
			RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT);
			this.itemView.setLayoutParams(lp);

			cardView = view;
		}
	}
}
