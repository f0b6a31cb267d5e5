package com.uc.woodpecker.view;

/**
 * Interface of add screen shot.
 */
public interface IAddScreenShot {

    /**
     * When get screen shot success.
     */
    public void onSuccess();

    /**
     * When get screen failed.
     */
    public void onFailed();

}
