package com.elrinix.biubiu.base.video.executor;

/**
 * Job
 */
public abstract class BaseTask implements Runnable {
}
