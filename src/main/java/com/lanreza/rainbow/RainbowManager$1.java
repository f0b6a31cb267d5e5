package com.lanreza.rainbow;

import com.lanreza.rainbow.util.NetworkUtils;

/**
 * Default network strategy; it delegates to NetworkUtils, so it reports false while no application
 * is set.
 */
public final class RainbowManager$1 implements RainbowManager.IUploadDetectNetworkStrategy {
    final RainbowManager manager;

    public RainbowManager$1(RainbowManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }
}
