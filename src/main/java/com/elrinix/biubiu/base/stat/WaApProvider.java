/*
 * Supplies the current network access point to the WA SDK's uploading-state interface, read from
 * NetworkUtil on each getAp call.
 */
package com.elrinix.biubiu.base.stat;

import com.elrinix.common.util.net.NetworkUtil;
import com.uc.base.wa.WaEntry;

final class WaApProvider implements WaEntry.IWaTester.IUploadingStateProvider{
    @Override
    public final String getAp() {
        return NetworkUtil.getAccessPoint();
    }
}
