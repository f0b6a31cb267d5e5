package com.uc.base.wa.cache;

import com.uc.base.wa.WaEntry;
import com.uc.base.wa.app.WaApp;
import com.uc.base.wa.config.AggregateConfig;
import com.uc.base.wa.config.ConfigManager;
import com.uc.base.wa.net.WaNet;
import com.uc.base.wa.util.WaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Store of one category. Records are kept as lines in memory and written to a file of the upload
 * directory once BATCH_SIZE of them are kept, or when the caches are flushed.
 */
final class WaCache implements WaCacheInterface {
    private static final int BATCH_SIZE = 50;
    private static final AtomicInteger fileSeq = new AtomicInteger(0);

    private final String category;
    private final ArrayList<String> lines = new ArrayList<String>();
    private volatile WaCache related = null;

    WaCache(String category) {
        this.category = category;
    }

    @Override
    public void setRelatedCache(WaCacheInterface relatedCache) {
        related = relatedCache instanceof WaCache ? (WaCache) relatedCache : null;
    }

    @Override
    public void uploadData(WaCacheItemInterface item, WaEntry.IUploadCallback callback, boolean realtime,
                           StatItemInfo info, CacheData data, String[] pairs) {
        HashMap<String, String> record = buildRecord(item, info, data, pairs);
        notifyTester(item, info, data, pairs);
        List<String> one = new ArrayList<String>();
        one.add(WaUtils.formatLine(record));
        WaNet.uploadLines(one, callback);
    }

    @Override
    public void putData(WaCacheItemInterface item, StatItemInfo info, CacheData data, String[] pairs) {
        if (ConfigManager.isCategoryDisabled(category)) {
            return;
        }
        HashMap<String, String> record = buildRecord(item, info, data, pairs);
        notifyTester(item, info, data, pairs);
        WaCache target = related != null ? related : this;
        target.addLine(WaUtils.formatLine(record));
    }

    @Override
    public void flush() {
        ArrayList<String> batch;
        synchronized (lines) {
            if (lines.isEmpty()) {
                return;
            }
            batch = new ArrayList<String>(lines);
            lines.clear();
        }
        WaApp app = WaApp.getInstance();
        String dir = WaUtils.getFileDir(1);
        boolean written = false;
        if (app != null && dir != null) {
            StringBuilder sb = new StringBuilder();
            for (String line : batch) {
                sb.append(line).append('\n');
            }
            File file = new File(dir, System.currentTimeMillis() + "_" + fileSeq.incrementAndGet() + "_" + category + WaUtils.DATA_SUFFIX);
            written = app.writeFile(app.encryptCache(sb.toString().getBytes()), file);
        }
        // Lines that could not be written are kept for the next flush.
        if (!written) {
            synchronized (lines) {
                lines.addAll(0, batch);
            }
        }
    }

    private void addLine(String line) {
        boolean full;
        synchronized (lines) {
            lines.add(line);
            full = lines.size() >= BATCH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    /**
     * Body keys of the item, the dimension keys for an aggregated record, the record data, the
     * key/value pairs, then the item's protocol fields and the category as "ct".
     */
    private HashMap<String, String> buildRecord(WaCacheItemInterface item, StatItemInfo info, CacheData data, String[] pairs) {
        HashMap<String, String> record = new HashMap<String, String>();
        ConfigManager config = ConfigManager.getConfig(category);
        if (info != null) {
            for (Map.Entry<String, Integer> entry : info.bodyStrategy.entrySet()) {
                int op = entry.getValue() == null ? 0 : entry.getValue();
                if (op == 1 || (op == 2 && config.optionalBodyKeys != null && config.optionalBodyKeys.contains(entry.getKey()))) {
                    String value = item.getData(entry.getKey());
                    if (value != null) {
                        record.put(entry.getKey(), value);
                    }
                }
            }
        }
        if (data != null) {
            if (data.aggregated && AggregateConfig.dimension != null) {
                for (String key : AggregateConfig.dimension) {
                    String value = AggregateConfig.isCalculated(key) ? null : item.getData(key);
                    if (value != null) {
                        record.put(key, value);
                    }
                }
            }
            data.copyTo(record);
        }
        if (pairs != null) {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i] != null && pairs[i + 1] != null) {
                    record.put(pairs[i], pairs[i + 1]);
                }
            }
        }
        item.onFillProtocolBodyData(record);
        record.put("ct", category);
        return record;
    }

    private static void notifyTester(WaCacheItemInterface item, StatItemInfo info, CacheData data, String[] pairs) {
        WaEntry.IWaTester tester = ConfigManager.getTester();
        if (tester != null) {
            tester.onStat(item, info, data, pairs);
        }
    }
}
