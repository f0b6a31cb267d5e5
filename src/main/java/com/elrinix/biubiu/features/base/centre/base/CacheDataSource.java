/*
 * Two-level local store: an in-memory LruCache of up to 50 items in front of a dao. Reads serve
 * cached ids first, fetch only the misses from the dao and cache what comes back. Writes go to
 * both, then trim the dao when it holds more than 100 rows.
 */
package com.elrinix.biubiu.features.base.centre.base;

import android.util.LruCache;

import com.elrinix.biubiu.features.base.centre.CentreLog;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class CacheDataSource<T extends ICentreData> implements IDataSource<T> {

    private static final String TAG_BASE = "TAG_BASE";

    /**
     * 内存中的缓存
     */
    private LruCache<String, T> cache;

    /**
     * db中的缓存
     */
    private IBaseDao<T> dao;

    /**
     * db允许缓存的最大的条数
     */
    private int maxDbCount;

    /**
     * 超出最大条数后，删除的条目数
     */
    private int trimCount;

    public CacheDataSource(IBaseDao<T> dao) {
        cache = new LruCache<>(50);
        maxDbCount = 100;
        // Each trim removes maxDbCount / 4 = 25 rows through the dao.
        trimCount = maxDbCount / 4;
        this.dao = dao;
    }

    @Override
    public List<T> readData(String... ids) {
        CentreLog.logData(TAG_BASE, "readData, idArray:" + Arrays.toString(ids));
        List<T> result = new ArrayList<>();

        // Ids found in the cache are removed from idList so that only misses go to the dao. For
        // example, ids [a, b] with a cached query the dao for [b], and the result lists a before
        // b.
        List<String> idList = CollectionUtil.listOf(ids);
        // 从cache中读，如果有，则remove from idList
        Iterator<String> iterator = idList.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            T data = cache.get(id);
            if (data != null) {
                result.add(data);
                iterator.remove();
            }
        }
        CentreLog.logData(TAG_BASE, "readData, from cache:" + result);

        List<T> dbList = null;
        // This tests ids, not idList: with no ids every stored row is loaded, and if every id hit
        // the cache the dao is not queried.
        if (CollectionUtil.isArrayEmpty(ids)) {
            // 非精确查找，读取所有本地数据
            dbList = dao.getAll();
        } else if (!CollectionUtil.isCollectionEmpty(idList)) {
            // 如果id有漏掉的，从db中读取
            dbList = dao.getList(idList);
        }
        if (!CollectionUtil.isCollectionEmpty(dbList)) {
            result.addAll(dbList);
            for (T data : dbList) {
                cache.put(data.getId(), data);
            }
        }

        CentreLog.logData(TAG_BASE, "readData, from db:" + result);
        return result;
    }

    @Override
    public void writeData(List<T> dataList) {
        CentreLog.logList(TAG_BASE, "writeData", dataList);
        if (!CollectionUtil.isCollectionEmpty(dataList)) {
            for (T data : dataList) {
                cache.put(data.getId(), data);
            }
        }
        // The dao is called even for an empty or null list.
        dao.insertAll(dataList);
        int count = dao.count();
        CentreLog.logData(TAG_BASE, "writeData, db item count:" + count);
        // Trimming starts only above 100 rows; a count of 101, for example, removes 25 through
        // dao.trim, and the cache is not touched.
        if (count > maxDbCount) {
            CentreLog.logData(TAG_BASE, "writeData, db trim count:" + trimCount);
            dao.trim(trimCount);
            CentreLog.logData(TAG_BASE, "writeData, db after trim count:" + dao.count());
        }
    }

    @Override
    public void clearData() {
        CentreLog.logData(TAG_BASE, "clearData");
        cache.evictAll();
        dao.cleanUp();
    }
}
