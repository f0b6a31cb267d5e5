/*
 * Keeps one process-wide set of share listeners and reorders the share-id list held in ShareUtils
 * when a target is used. promoteShare loads that list lazily, either from the stored "sortShare"
 * setting or from the ShareItemIds.IDS defaults. It then moves the id to the front, saves the
 * order through ShareUtils, and after that calls onShareAppClick on each listener.
 */
package com.elrinix.biubiu.base.share.action;

import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.share.ShareItemIds;
import com.elrinix.biubiu.base.share.ShareUtils;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ShareEventLinstenerDelegate {

    public interface IShareListener {
        public void onShareAppClick(String shareId);

        public void onShareAppUninstall(String shareId);
    }

    /**
     * Created eagerly at class load; because the constructor is private, getInstance always hands
     * out this one object.
     */
    private static ShareEventLinstenerDelegate instance = new ShareEventLinstenerDelegate();

    /**
     * Callers add and remove listeners directly; the HashSet drops a second add of the same
     * listener and gives no fixed notification order.
     */
    public Set<IShareListener> listeners;

    private ShareEventLinstenerDelegate() {
        this.listeners = new HashSet<IShareListener>();
    }

    public static ShareEventLinstenerDelegate getInstance() {
        return instance;
    }

    /**
     * Moves the given share id to the front of the saved order and notifies the listeners.
     */
    public final void promoteShare(final String shareId) {
        int index;
        List<String> ids = ShareUtils.sortedShareIds;
        // The list is built only while ShareUtils.sortedShareIds is null; later calls reuse and
        // change that same shared list.
        if (ids == null) {
            ShareUtils.sortedShareIds = new ArrayList<String>();
            String sharedOrder = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).getString("sortShare");
            if (TextUtils.isEmpty(sharedOrder)) {
                int i = 0;
                int length = ShareItemIds.IDS.length;
                while (i < length) {
                    ShareUtils.sortedShareIds.add(ShareItemIds.IDS[i]);
                    ++i;
                }
                ids = ShareUtils.sortedShareIds;
            } else {
                // The stored order is semicolon-separated; ids that ShareUtils.isShareId rejects
                // are dropped and missing defaults are appended, e.g. stored "B;X;A" with IDS
                // {A,B,C} and X rejected gives [B, A, C].
                String[] configIds = sharedOrder.split(";");
                int i = 0;
                while (i < configIds.length) {
                    String id = configIds[i];
                    if (ShareUtils.isShareId(id)) {
                        ShareUtils.sortedShareIds.add(id);
                    }
                    ++i;
                }
                int i2 = 0;
                while (i2 < ShareItemIds.IDS.length) {
                    String id2 = ShareItemIds.IDS[i2];
                    if (!ShareUtils.sortedShareIds.contains(id2)) {
                        ShareUtils.sortedShareIds.add(id2);
                    }
                    ++i2;
                }
                ids = ShareUtils.sortedShareIds;
            }
        }
        // An id not in the list changes nothing: no save and no notification.
        if (ids != null && (index = ids.indexOf(shareId)) != -1) {
            // Adjacent swaps carry the id to index 0 and shift the entries before it right by one,
            // e.g. promoting C in [A,B,C] gives [A,C,B] then [C,A,B]; an id already first is still
            // saved and announced.
            while (index > 0) {
                String id = ids.get(index);
                ids.set(index, ids.get(index - 1));
                ids.set(index - 1, id);
                --index;
            }
            ShareUtils.saveShareOrder(ids);
            Iterator<IShareListener> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onShareAppClick(shareId);
            }
        }
    }
}
