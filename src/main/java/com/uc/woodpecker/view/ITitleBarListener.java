package com.uc.woodpecker.view;

/**
 * Interface of title bar listener.
 */
public interface ITitleBarListener {
    /**
     * The id is the clicked view's id, one of the BugsReportTitleBar ID_ constants.
     */
    public void onTitleBarActionItemClick(int id);
}
