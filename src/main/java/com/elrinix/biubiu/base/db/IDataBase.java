/*
 * Hands out a data-access object typed by the requested class.
 */
package com.elrinix.biubiu.base.db;

public interface IDataBase {
    <T> T getDao(Class<T> clz);
}
