/*
 * Network failure with code -1 from CODE.NETWORK_ERROR; its message is read from the app string
 * resources through the global AppContext when the object is built.
 */
package com.elrinix.biubiu.framework.arch.failure;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.os.AppContext;

/**
 * 网络错误
 */
public final class NetworkErrorFailure extends Failure {
    public NetworkErrorFailure() {
        super(CODE.NETWORK_ERROR, AppContext.getContext().getResources()
                .getString(R.string.common_tips_network_error));
    }
}
