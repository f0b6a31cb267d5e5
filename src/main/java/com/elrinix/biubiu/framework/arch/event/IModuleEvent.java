package com.elrinix.biubiu.framework.arch.event;

/**
 * 模块内部事件
 */

public interface IModuleEvent {
}
