/*
 * Waits for the remote config to update, then refreshes the shortcut red-dot settings on a worker
 * thread and unregisters itself. Only the first update after registration therefore triggers a
 * refresh.
 */
package com.elrinix.biubiu.shortcut;

import android.content.Context;

import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.UpdateListener;

public final class ShortcutConfigListener implements UpdateListener {

    final Context context;

    public ShortcutConfigListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onUpdated() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public final void run() {
                ShortcutRedDot.updateShortcutConfig();
            }
        });

        CmsRemoteConfig.getInstance().removeListener(this);
    }
}
