/*
 * Outcome of one getResult lookup: the matched entry plus its items as string maps, with helpers
 * to read one value or locate a file under the entry's cache directory. getFile returns the path
 * even when the file is not there yet; in that case it queues a download of the entry's package.
 */
package com.elrinix.xlib.cms;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class CmsResult {
    CmsData data;
    public List<Map<String, String>> items = new ArrayList<>();

    public final JSONArray getJsonItems() {
        if (data != null) {
            return data.items;
        }
        return null;
    }

    public final String getValue(String key) {
        // getValue is for single-item entries: more than one item throws, and no items gives null.
        if (items.size() > 1) {
            throw new RuntimeException("item size must be 1!!, current size is " + items.size());
        }
        if (items.size() > 0) {
            Map<String, String> item = items.get(0);
            if (item != null) {
                return item.get(key);
            }
        }
        return null;
    }

    public final File getFile(int index, String key) {
        if (items.size() > 0) {
            // index must lie within items, or get throws IndexOutOfBoundsException.
            Map<String, String> item = items.get(index);
            if (item != null) {
                File dir = data.getFile();
                if (dir == null) {
                    return null;
                }
                File file = new File(dir, item.get(key));
                // An item value such as "../../x" that resolves outside the entry directory gives
                // null.
                if (!isInside(dir, file)) {
                    return null;
                }
                if (!file.exists()) {
                    CmsRemoteConfig remote = CmsRemoteConfig.getInstance();
                    CmsData data = this.data;
                    // A download is queued only when the entry has a source URL, and each call
                    // that finds the file missing queues another one.
                    if (!TextUtils.isEmpty(data.sourceUrl)) {
                        remote.executor.execute(new CacheWriteTask(remote, data));
                    }
                }
                return file;
            }
        }
        return null;
    }

    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
