/*
 * Lets a component handle the back key before its host does.
 */
package com.elrinix.biubiu.features.homepage;

public interface IBackPressCallback {

    /**
     * @return 是否已消费掉这个事件
     */
    boolean onBackPress();
}
