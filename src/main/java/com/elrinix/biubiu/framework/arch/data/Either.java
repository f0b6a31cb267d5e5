/*
 * Holds one of two values: each factory sets one side and leaves the other null, and
 * hasLeft/hasRight only test for null.
 */
package com.elrinix.biubiu.framework.arch.data;

/**
 * 持有左值或右值其中之一的数据类
 */
public final class Either<L, R> {
    public L left = null;
    public R right = null;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> ofLeft(L l) {
        return new Either<>(l, null);
    }

    public static <L, R> Either<L, R> ofRight(R r) {
        return new Either<>(null, r);
    }

    /**
     * A null passed to ofLeft or ofRight leaves both sides null, so both checks return false.
     */
    public boolean hasLeft() {
        return left != null;
    }

    public boolean hasRight() {
        return right != null;
    }
}
