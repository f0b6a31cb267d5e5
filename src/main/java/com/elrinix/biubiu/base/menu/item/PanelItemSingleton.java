package com.elrinix.biubiu.base.menu.item;

/**
 * Process-wide panel item holder, created when Holder is first used.
 */
public final class PanelItemSingleton {

    private PanelItemSingleton() {
    }

    public static final class Holder {
        public static final PanelItemSingleton INSTANCE = new PanelItemSingleton();
    }
}
