/*
 * Fits wherever an IReportor is required but nothing should be reported.
 */
package com.garbeto.media.facade.platform;

/**
 * 不做实际上报操作的上报接口实现.
 */
public final class NoOpReportor implements IReportor {

    @Override
    public final void sendAction(String pActionCode, Object... pExtras) {
        // do nothing.
    }

}
