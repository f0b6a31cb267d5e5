/*
 * Supplies an array of module event classes to whoever asks for them.
 */
package com.elrinix.biubiu.framework.arch.event;

public interface IModuleEventClazzProvider {
    Class<? extends IModuleEvent>[] getModuleEventClazz();
}
