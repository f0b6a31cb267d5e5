/*
 * Callback receiving each state or data response together with its task.
 */
package com.elrinix.biubiu.ugc.core;

import com.elrinix.biubiu.ugc.db.entity.UgcTask;

public interface IUgcUploadListener {

    void onUploadResult(UgcTask uploadTask, UgcHandlerResponse uploadResponse);

}
