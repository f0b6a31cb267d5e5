/*
 * Callback receiving an upload response without the task it belongs to.
 */
package com.elrinix.biubiu.ugc.core;

public interface OnUgcTaskListener {

    void onUploadResult(UgcHandlerResponse uploadResponse);

}
