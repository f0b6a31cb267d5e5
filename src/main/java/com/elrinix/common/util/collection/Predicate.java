package com.elrinix.common.util.collection;

/**
 * 过滤器接口
 *
 */
public interface Predicate<T> {

    /**
     * 判断是否满足条件
     * @param object 目标元素
     * @return true if matched
     */
    boolean evaluate(T object);

}
