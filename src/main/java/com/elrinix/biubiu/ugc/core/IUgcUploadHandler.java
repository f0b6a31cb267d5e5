/*
 * Contract for a single upload step run on a task, reporting to a listener.
 */
package com.elrinix.biubiu.ugc.core;

import com.elrinix.biubiu.ugc.db.entity.UgcTask;

public interface IUgcUploadHandler {
    void handle(UgcTask uploadTask, IUgcUploadListener listener);
}
