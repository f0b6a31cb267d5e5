package com.elrinix.biubiu.common.params;

/**
 * Holds the delegate that resolves the common parameters. AppInitializer sets it at start-up;
 * UrlCommonParams reads it. There is one instance.
 */
public final class CommonParamsContainer {

    private static final CommonParamsContainer INSTANCE = new CommonParamsContainer();

    public ICommonParameterDelegate delegate;

    private CommonParamsContainer() {
    }

    public static CommonParamsContainer getInstance() {
        return INSTANCE;
    }
}
