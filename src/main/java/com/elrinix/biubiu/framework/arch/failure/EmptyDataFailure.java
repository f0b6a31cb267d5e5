/*
 * Failure with code -2, taken from CODE.EMPTY_DATA, and a fixed message.
 */
package com.elrinix.biubiu.framework.arch.failure;

/**
 * 空的数据错误类型
 */
public final class EmptyDataFailure extends Failure {
    public EmptyDataFailure() {
        super(CODE.EMPTY_DATA, "Data is empty");
    }
}
