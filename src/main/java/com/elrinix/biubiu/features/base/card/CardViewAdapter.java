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

public final class CardViewAdapter extends android.support.v7.d.a.c<CardEntity, RecyclerView.n> {
	private static final android.support.v7.util.c.c_2<CardEntity> DIFF_CALLBACK
			= new android.support.v7.util.c.c_2<CardEntity>() {
		@Override
		public boolean a(CardEntity oldEntity, CardEntity newEntity) {
			return StringUtil.isEqual(oldEntity.getItemId(), newEntity.getItemId());
		}

		@Override
		public boolean b(CardEntity oldEntity, CardEntity newEntity) {
			return oldEntity == newEntity;
		}
	};

	public ICardDeleteListener deleteListener;
	public ICardAdapterListener adapterListener;
	private RecyclerView.i recycledViewPool;
	private ICardViewFactory cardViewFactory;

	public interface ICardAdapterListener {
		void onViewAttachedToWindow(RecyclerView.n holder, CardEntity entry);
	}

	public CardViewAdapter(final ICardViewFactory factory) {
		super(DIFF_CALLBACK);

		recycledViewPool = new RecyclerView.i();
		RecyclerView.i.a viewPool = recycledViewPool.a(0);
		viewPool.b = 20;
		ArrayList<RecyclerView.n> scrapHeap = viewPool.a;
		while (scrapHeap.size() > 20) {
			scrapHeap.remove(scrapHeap.size() - 1);
		}

		cardViewFactory = factory;
	}

	public boolean isEmpty() {
		return a() == 0;
	}

	@Override
	public int b(int position) {
		CardEntity card = c(position);
		return card.getCardType();
	}

	@NonNull
	@Override
	public RecyclerView.n a(@NonNull ViewGroup parent, int viewType) {
		ICardView cardView = cardViewFactory.createCardView(parent.getContext(),
				viewType, parent);
		if (cardView instanceof BaseCardView) {
			((BaseCardView) cardView).setLayoutManager(recycledViewPool);
			((BaseCardView) cardView).setDeleteListener(deleteListener);
		}
		return new CardViewHolder(parent.getContext(), cardView);
	}

	@Override
	public void a(@NonNull RecyclerView.n holder, int position) {
		CardViewHolder cardHolder = (CardViewHolder) holder;
		cardHolder.cardView.setPosition(position);
		cardHolder.cardView.onBind(c(position), cardHolder);
	}

	@Override
	public void a(@NonNull RecyclerView.n holder, int position, @NonNull List<Object> payloads) {
		CardViewHolder cardHolder = (CardViewHolder) holder;
		cardHolder.cardView.setPosition(position);
		cardHolder.cardView.onBind(c(position), cardHolder);
	}

	public CardEntity getCardAt(int position) {
		return c(position);
	}

	@Override
	public void a(@NonNull RecyclerView.n holder) {
		super.a(holder);
		((CardViewHolder) holder).cardView.onViewRecycled((CardViewHolder) holder);
	}

	@Override
	public void b(@NonNull RecyclerView.n holder) {
		super.b(holder);
		((CardViewHolder) holder).cardView.onViewAttachedToWindow();

		if (adapterListener != null) {
			CardEntity card = c(holder.d());
			adapterListener.onViewAttachedToWindow(holder, card);
		}
	}

	@Override
	public void c(@NonNull RecyclerView.n holder) {
		super.c(holder);
		((CardViewHolder) holder).cardView.onViewDetachedFromWindow();
	}

	public static final class CardViewHolder extends RecyclerView.n implements ICardViewHolder {

		public ICardView cardView;

		public CardViewHolder(Context context, ICardView view) {
			super(view.onCreateView(context));
			RecyclerView.f lp = new RecyclerView.f(
					RecyclerView.f.MATCH_PARENT,
					RecyclerView.f.WRAP_CONTENT);
			this.a_4.setLayoutParams(lp);

			cardView = view;
		}
	}
}
