/*
 * Keeps one card data source per group id and counts how many callers hold it. obtainDataSource
 * builds, configures and initialises a source on the first request for a group, and returns the
 * cached source after that. Each retained obtain should be matched by one releaseDataSource, which
 * destroys the source and forgets the group once its count reaches zero. Both maps are created
 * lazily on first use.
 */
package com.elrinix.biubiu.features.base.card;

import android.text.TextUtils;

import com.elrinix.biubiu.features.base.card.datasource.CardDataSourceImpl;
import com.elrinix.biubiu.features.base.card.datasource.CardDataSourceImpl.SourceConfig;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.common.util.other.AssertUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class CardDataSourceManager {
	private static CardDataSourceManager INSTANCE = new CardDataSourceManager();

	/**
	 * Sources by group id; a group has at most one live source at a time.
	 */
	private Map<String, ICardDataSource> dataSources;
	/**
	 * Retain counts by group id, present only for groups obtained with shouldRetain set.
	 */
	private Map<String, AtomicInteger> refCounts;

	private CardDataSourceManager() {
	}

	public static CardDataSourceManager getInstance() {
		return INSTANCE;
	}

	public ICardDataSource getDataSource(CardDataSourceType cardType) {
		// Types whose groupId is empty must go through obtainDataSource with an explicit group id
		// instead; this path always retains.
		AssertUtil.checkNotEmpty(cardType.groupId);
		return obtainDataSource(cardType, "", true);
	}

	public ICardDataSource obtainDataSource(CardDataSourceType cardType,
			String groupId, boolean shouldRetain) {
		// An empty groupId falls back to the type's own, so HOME_TAB_NEW with "" resolves to group
		// "5001".
		if (TextUtils.isEmpty(groupId)) {
			groupId = cardType.groupId;
		}

		if (dataSources == null) {
			dataSources = new HashMap<>(1);
		}
		ICardDataSource source = dataSources.get(groupId);

		if (source == null) {
			SourceConfig config = new SourceConfig(cardType, groupId);
			config.forceRemote = cardType.cacheable;
			config.autoRefresh = cardType.paged;

			// the page size is kept between 5 and 25
			int pageSize = config.sourceType.pageSize;
			// Worked example: a page size of 3 becomes 5, 30 becomes 25, and 12 stays 12.
			if (pageSize < 5) {
				pageSize = 5;
			} else if (pageSize > 25) {
				pageSize = 25;
			}

			CardDataSourceImpl impl = new CardDataSourceImpl((byte) 0);
			source = impl;
			CardDataSourceImpl.setSourceType(impl, config.sourceType);
			CardDataSourceImpl.setGroupId(impl, config.groupId);
			CardDataSourceImpl.setLocalOnly(impl, config.forceRemote);
			CardDataSourceImpl.setPageSize(impl, pageSize);
			// Cache capacity is the clamped page size times the config's page count.
			CardDataSourceImpl.setCacheSize(impl, pageSize * config.pageCount);
			CardDataSourceImpl.setResetOnAccountChange(impl, config.autoRefresh);
			// init runs only after every setter, so the source starts with its final settings.
			CardDataSourceImpl.init(impl);
			dataSources.put(groupId, source);
		}
		/*
		 * 记录某个数据源被引用的次数：如果某个数据源被引用的次数减到0，则认为可以销毁该数据源
		 */
		if (shouldRetain && dataSources != null && dataSources.get(groupId) != null) {
			// The first retain starts the count at 1 and later ones increment it, so two retained
			// calls give 2; a source obtained without retaining is never counted.
			if (refCounts == null) {
				refCounts = new HashMap<>(1);
			}
			AtomicInteger atomicInteger = refCounts.get(groupId);
			if (atomicInteger == null) {
				atomicInteger = new AtomicInteger(1);
				refCounts.put(groupId, atomicInteger);
			} else {
				atomicInteger.incrementAndGet();
			}
		}
		return source;
	}

	public void releaseDataSource(ICardDataSource dataSource) {
		AssertUtil.checkNotNull(dataSource, null);
		if (dataSource != null) {
			String groupId = dataSource.getGroupId();
			boolean managed;
			if (dataSources != null && dataSources.get(groupId) != null) {
				// A missing count, or a count that drops to zero or below, removes the group from
				// both maps and destroys its source. With a count of 2, the first release leaves 1
				// and keeps the source; the second destroys it, so the next obtain builds a fresh
				// one.
				boolean destroy = false;
				if (refCounts == null) {
					AssertUtil.fail("decreaseRefCount, mDataSourceRefCount is null! groupId:" + groupId);
					destroy = true;
				} else {
					AtomicInteger atomicInteger = refCounts.get(groupId);
					if (atomicInteger == null) {
						AssertUtil.fail("decreaseRefCount, atomicInteger is null! groupId:" + groupId);
						destroy = true;
					} else if (atomicInteger.decrementAndGet() <= 0) {
						destroy = true;
					}
				}
				if (destroy) {
					if (refCounts != null) {
						refCounts.remove(groupId);
					}
					ICardDataSource holder = dataSources.remove(groupId);
					if (holder != null) {
						holder.destroy();
					}
				}
				managed = true;
			} else {
				managed = false;
			}
			// a data source not held by this manager is destroyed directly
			if (!managed) {
				dataSource.destroy();
			}
		}
	}

}
