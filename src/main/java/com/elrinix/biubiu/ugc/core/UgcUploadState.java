/*
 * Lifecycle states copied into every response a handler sends.
 */
package com.elrinix.biubiu.ugc.core;

public enum UgcUploadState {
    INIT,    // 还未初始化,等待开始
    RUNNING, // 上传进行中
    UPLOAD_SUCCEDD,  // 上传成功
    UPLOAD_FAIL,     // 上传失败
    FINISH,  // 结束
}
