package com.elrinix.biubiu.features.me.edit.compress;

import java.util.HashMap;
import java.util.Map;

//压缩结果缓存：原图路径 -> 压缩后路径
public final class CompressCache {
    private static final CompressCache instance = new CompressCache();

    /**
     * Kept for the life of the process; an entry whose output file is gone is simply recompressed.
     */
    public final Map<String, String> cache = new HashMap<>();

    private CompressCache() {
    }

    public static CompressCache getInstance() {
        return instance;
    }

    public final synchronized void put(String srcPath, String outputPath) {
        cache.put(srcPath, outputPath);
    }
}
