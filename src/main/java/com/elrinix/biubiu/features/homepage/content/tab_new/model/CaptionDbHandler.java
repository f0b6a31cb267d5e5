/*
 * Eager singleton that owns one HandlerThread and the two caption DAOs. Work posted to its handler
 * runs one task at a time on that thread. The response callbacks use this to keep table writes off
 * the caller's thread.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import android.os.Handler;
import android.os.HandlerThread;

import com.elrinix.biubiu.base.db.DataBaseProvider;

import java.util.List;

public final class CaptionDbHandler {

    private static final CaptionDbHandler instance = new CaptionDbHandler();
    private HandlerThread thread = new HandlerThread(CaptionDbHandler.class.getSimpleName());
    public Handler handler;
    TrendingTopicDao trendingTopicDao;
    CaptionThisDao captionThisDao;

    private CaptionDbHandler() {
        thread.start();
        // getLooper waits until the started thread has a looper, so start must come first.
        handler = new Handler(thread.getLooper());
        captionThisDao = DataBaseProvider.getPersonalDataBase().getDao(CaptionThisDao.class);
        trendingTopicDao = DataBaseProvider.getPersonalDataBase().getDao(TrendingTopicDao.class);
    }

    public static CaptionDbHandler getInstance() {
        return instance;
    }

    public interface ICaptionDbCallback {
        void onGetCacheDone(List<CaptionThisBean> captionThisBeans, List<TrendingTopicBean> trendingTopicBeans);
    }

}
