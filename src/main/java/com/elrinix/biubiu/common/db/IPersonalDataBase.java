/*
 * Contract for a database that hands out nine DAOs: messages, trending topics, CaptionThis data,
 * cards and cached cards, interaction data and plays, UGC uploads and follow status. Code written
 * against it depends only on these getters, not on a concrete database class.
 */
package com.elrinix.biubiu.common.db;

import com.elrinix.biubiu.features.base.card.datasource.CacheCardEntityDao;
import com.elrinix.biubiu.features.base.card.datasource.CardEntityDao;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusDao;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataDao;
import com.elrinix.biubiu.features.base.centre.interact.InteractPlayDao;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisDao;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicDao;
import com.elrinix.biubiu.message.MessageDao;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;

public interface IPersonalDataBase {
	MessageDao getMessageDao();

	TrendingTopicDao getTrendingTopicDao();

	CaptionThisDao getCaptionThisDao();

	CardEntityDao getCardEntityDao();

	CacheCardEntityDao getCacheCardEntityDao();

	InteractDataDao getInteractDataDao();

	InteractPlayDao getInteractPlayDao();

    UgcUploadDao getUgcPostInfoDao();

	FollowStatusDao getFollowStatusDao();
}
