/*
 * Narrows a card list to non-null entities that have a non-empty item id and an item type listed
 * in ALLOWED_TYPES. It returns a new list and passes a null input through as null.
 */
package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.framework.arch.BridgeLiveData;
import com.elrinix.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public final class CardTypeFilter implements BridgeLiveData.IDataProcessor {
	@Override
	public final Object processData(Object o) {
		List<CardEntity> cards = (List) o;
		if (cards == null) {
			return null;
		}

		List<CardEntity> ret = new ArrayList<>();

		for (CardEntity entity : cards) {
			boolean allow = entity != null ? (!StringUtil.isEmpty(entity.getItemId())
					? isAllowedType(entity.getItemType()) : false) : false;
			if (allow) {
				ret.add(entity);
			}
		}
		return ret;
	}

	/**
	 * Scans ALLOWED_TYPES linearly; it holds one entry, so only that item type passes.
	 */
	private static boolean isAllowedType(final int targetType) {
		boolean ret = false;
		for (int type : ALLOWED_TYPES) {
			if (type == targetType) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private static final int[] ALLOWED_TYPES = { 622 };
}
