/*
 * Local storage that the centre reads by id, writes lists to and clears; CacheDataSource
 * implements it.
 */
package com.elrinix.biubiu.features.base.centre.base;

import java.util.List;

/**
 * 数据来源的接口
 */
public interface IDataSource<T extends ICentreData> {

    /**
     * 读取数据
     */
    List<T> readData(String... ids);

    /**
     * 把数据写到dataSource中
     */
    void writeData(List<T> list);

    void clearData();
}
