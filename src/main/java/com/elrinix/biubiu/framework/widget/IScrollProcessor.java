package com.elrinix.biubiu.framework.widget;

/**
 * Callbacks for a view that follows its list's scrolling.
 */
public interface IScrollProcessor {
    void onActive();

    /**
     * @return how much of the content can be seen, from 0 (nothing) to 100 (all)
     */
    int getVisibilityPercent();

    void onListScrolled(int dx, int dy);

    boolean onListScrollStateChange(int newState);
}
