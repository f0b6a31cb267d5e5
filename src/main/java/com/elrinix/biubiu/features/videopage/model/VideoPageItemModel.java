package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.framework.arch.BaseViewModel;

/**
 * itemId is compared with each response's requested id so that stale results are dropped.
 */
public class VideoPageItemModel extends BaseViewModel<CardBean> {

	public String itemId;

	public boolean loading;
}
