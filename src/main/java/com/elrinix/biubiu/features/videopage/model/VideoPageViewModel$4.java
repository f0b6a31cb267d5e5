package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.TabCache;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;

import java.util.List;

/**
 * Seeds an empty feed with cached entities. insert_cache_state records the outcome: -1 means data
 * was already present, 0 means fewer than two cached entries, -2 means offline, and 1 means
 * inserted.
 */
public final class VideoPageViewModel$4 implements Runnable{
    public VideoPageViewModel$4(VideoPageViewModel videoPageViewModel) {
        model = videoPageViewModel;
    }

    @Override
    public final void run() {
        VideoPageViewModel dataviewModel = model;

        if(dataviewModel.liveData == null||dataviewModel.dataSource == null){
            return;
        }

        if(!CollectionUtil.isCollectionEmpty(dataviewModel.liveData.source.getValue())){
            StartupMetrics.putExtra("insert_cache_state","-1");
            return;
        }

        StartupMetrics.markTime("get_cache_time");
        List<CardEntity> list = TabCache.getInstance().cachedEntities;
        if(list== null||list.size() < 2){
            StartupMetrics.putExtra("insert_cache_state","0");
            return;
        }

        if(!NetworkUtil.isConnected()){
            StartupMetrics.putExtra("insert_cache_state","-2");
            return;
        }

        StartupMetrics.putExtra("insert_cache_state","1");
        dataviewModel.dataSource.insertToHead(false, list.toArray(new CardEntity[0]));
        StartupMetrics.markTime("insert_cache_time");

    }

    final VideoPageViewModel model;
}
