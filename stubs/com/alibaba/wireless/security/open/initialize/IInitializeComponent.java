/*
 * Stand-in for the Alibaba security guard SDK (not served): the component that
 * SecurityGuardManager.getInitializer() returns.
 */
package com.alibaba.wireless.security.open.initialize;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

public interface IInitializeComponent {
    /**
     * Returns 0 on success.
     */
    int initialize(Context context) throws SecException;
}
