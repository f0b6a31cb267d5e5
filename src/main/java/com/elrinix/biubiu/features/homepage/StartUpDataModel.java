/*
 * Holds one start-up feed load: the data source, the callback given to it, and the listener that
 * reports start, success or failure to the splash screen. On success the callback notifies the
 * listener, then warms caches for the first card. It prefetches a cover resized with 100, picks a
 * play URL by network and CPU, stores it on the video and preloads the video. The callback keeps
 * the model only weakly: a collected model ends its work, while a model whose listener was cleared
 * still gets its preloading.
 */
package com.elrinix.biubiu.features.homepage;

import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.util.RuntimeUtils;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.image.IImageLoaderListener;

import java.lang.ref.WeakReference;
import java.util.List;

public final class StartUpDataModel {

    ICardDataSource dataSource;

    AsyObserverAdapter loadCallback;

    ResultListener resultListener;

    public interface ResultListener {
        void onStart();

        void onFail();

        void onSuccess();
    }

    static final class StartUpLoadCallback extends AsyObserverAdapter {

        private WeakReference<StartUpDataModel> modelRef;

        public StartUpLoadCallback(StartUpDataModel model) {
            modelRef = new WeakReference<>(model);
        }

        /**
         * The listener is told first, so navigation does not wait for the preloading below; with a
         * null or empty list nothing is preloaded.
         */
        @Override public void onSuccess(Object data) {
            List<CardEntity> entities = (List<CardEntity>) data;
            StartupMetrics.markTime("biu_first_load_success");
            StartUpDataModel model = modelRef.get();
            if (model == null) {
                return;
            }
            if (model.resultListener != null) {
                model.resultListener.onSuccess();
            }
            if (CollectionUtil.isCollectionEmpty(entities)) {
                return;
            }
            if (entities == null || entities.isEmpty()) {
                return;
            }
            List<CardEntity> entityList = entities;
            if (entityList.size() > 0) {
                // Only the first card is prepared.
                CardEntity startUpCard = entityList.get(0);
                String coverUrl = "";
                if (startUpCard != null) {
                    CardBean cardBean = startUpCard.getCardBean();
                    if (cardBean != null) {
                        VideoBean videoBean = cardBean.getVideo();
                        if (videoBean != null) {
                            coverUrl = videoBean.getOriginalThumbUrl();
                            // The thumbnail URL goes through appendResize with 100 and is saved as
                            // the preferred thumbnail, so later loads ask for the same URL that is
                            // fetched here.
                            coverUrl = ImageHelper.appendResize(coverUrl, 100);
                            videoBean.setPreferThumbUrl(coverUrl);
                        }
                    }
                }
                // 封面预下载
                if (StringUtil.isNotEmpty(coverUrl)) {
                    // A fetch with no listener only fills the image cache.
                    ImageHelper.newRequest(coverUrl).fetch((IImageLoaderListener) null);
                }

                // 为启动页视频做预加载
                if (startUpCard != null && startUpCard.getCardBean() != null) {
                    CardBean cardBean = startUpCard.getCardBean();
                    VideoBean video = cardBean.getVideo();
                    if (video != null) {
                        String vid = video.getVid();
                        String peferPlayUrl = "";
                        // 如果未返回url，则按本地默认策略设置url
                        if (video != null) {
                            peferPlayUrl = video.getPerferPlayUrl();
                            //获取本地测速结果，按照网络质量做路径选择
                            int currNetworkStatus = NetSpeedMonitor.calculateQuality();
                            // With no stored preferred URL, SD is chosen when the network level is
                            // at least 5 and there are more than 4 CPUs, else LD. The speed stats
                            // recorded on the video go with that local choice.
                            if (StringUtil.isEmpty(peferPlayUrl)) {
                                boolean netCondition = (NetworkUtil.getNetworkLevel() >= 5) && (RuntimeUtils.getCpuCount() > 4);
                                if (netCondition) {
                                    peferPlayUrl = video.getVideoSdUrl();
                                } else {
                                    peferPlayUrl = video.getVideoLdUrl();
                                }
                                //设置视频播放网络测速结果
                                video.mxSpd = NetSpeedMonitor.peakSpeed; //历史最大速度
                                video.avgSpd = NetSpeedMonitor.averageSpeed; //历史平均速度
                                video.nextSpd = NetSpeedMonitor.predictedSpeed; //预测速度
                                video.curNetStatus = currNetworkStatus; //网络质量
                                video.curNetType = NetworkUtil.getNetworkType(); //本地网络类型
                            }
                            // 兜底路径
                            if (StringUtil.isEmpty(peferPlayUrl)) {
                                peferPlayUrl = video.getVideoHdUrl();
                            }
                            if (StringUtil.isEmpty(peferPlayUrl)) {
                                peferPlayUrl = video.getVideoSdUrl();
                            }
                            if (StringUtil.isEmpty(peferPlayUrl)) {
                                peferPlayUrl = video.getVideoLdUrl();
                            }
                            // 路径存入内存，后续使用
                            video.setPerferPlayUrl(peferPlayUrl);
                        }
                        // Preloads under the video id with the chosen URL and the video's expire
                        // value.
                        VideoManager.preloadVideo(vid, peferPlayUrl, video.getExpire());
                    }
                }
            }
        }

        /**
         * Notifies the listener first, then logs the failure message to the server only when
         * connected; without a network only a separate timing mark is kept.
         */
        @Override public void onFailure(Failure failure) {
            StartUpDataModel model = modelRef.get();
            if (model != null) {
                if (model.resultListener != null) {
                    model.resultListener.onFail();
                }
            }
            StartupMetrics.markTime("biu_first_load_fail");
            if (NetworkUtil.isNetworkConnected()) {
                if (failure != null) {
                    RocketsServerLog.info("startup_step_load_data_err", failure.message);
                }
            } else {
                StartupMetrics.markTime("biu_first_load_fail_no_net");
            }
        }
    }

}
