/*
 * Reads the floating-bubble config, keeps only its first item as the current operation, and loads
 * that operation's saved close time into the shared FloatingOperation. The returned value is
 * always null, so callers read those fields instead.
 */
package com.elrinix.biubiu.operation.floating;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.operation.OperationBean;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;
import com.elrinix.xlib.json.JsonUtils;
import java.util.List;

final class LoadOperationAction implements AsyAction {
    final FloatingOperation floatingOperation;

    LoadOperationAction(FloatingOperation floatingOperation) {
        this.floatingOperation = floatingOperation;
    }

    @Override
    public final Object run() {
        CmsResult result = CmsRemoteConfig.getInstance().getResult("meme_activity_float_bubble");
        List<?> items = JsonUtils.fromJsonList(result.getJsonItems().toString(), OperationBean.class);
        // An empty list clears operation, which makes shouldShow false.
        this.floatingOperation.operation = items.isEmpty() ? null : (OperationBean) items.get(0);
        if (this.floatingOperation.operation == null) {
            return null;
        }
        // Same key as the close handler in FloatingOperation; a missing entry reads 0, so the
        // bubble counts as never closed.
        String key = "meme_operation_activity_close_time_" + this.floatingOperation.operation.id;
        this.floatingOperation.lastCloseTime = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).getLong(key, 0L);
        return null;
    }
}
