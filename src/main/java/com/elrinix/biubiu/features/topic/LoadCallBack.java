package com.elrinix.biubiu.features.topic;

public interface LoadCallBack<T> {
    /**
     * 数据加载完成
     *
     * @param isEnd     是否最后一页
     * @param topicList 数据
     */
    void onLoadFinish(boolean isEnd, T topicList);
}
