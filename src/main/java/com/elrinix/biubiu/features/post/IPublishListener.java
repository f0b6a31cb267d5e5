/*
 * Callback interface whose one method signals that publishing has finished.
 */
package com.elrinix.biubiu.features.post;

public interface IPublishListener {
    /**
     * 发布完成
     */
    void onPublished();
}
