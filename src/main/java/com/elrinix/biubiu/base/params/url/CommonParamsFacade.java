/*
 * Query parameters are added to urls through a single static IURLCommonParam provider. Each method
 * forwards to it when one is set and otherwise returns the url unchanged, so provider must be
 * assigned before any parameters can be added.
 */
package com.elrinix.biubiu.base.params.url;

public final class CommonParamsFacade {
    public static IURLCommonParam provider;

    /**
     * Behaves as the two-argument form with hash false.
     */
    public static String addCommonParams(String startUrl) {
        return provider != null ? provider.generateCommonParams(startUrl, false) : startUrl;
    }

    public static String addCommonParams(String startUrl, boolean hash) {
        return provider != null ? provider.generateCommonParams(startUrl, hash) : startUrl;
    }

    public static String addUCParams(String startUrl, boolean useWaStat) {
        return provider != null ? provider.generateUCParams(startUrl, useWaStat) : startUrl;
    }

    public static String addAppCommonParams(String startUrl, String key) {
        return provider != null ? provider.genAppCommonParams(startUrl, key) : startUrl;
    }
}
