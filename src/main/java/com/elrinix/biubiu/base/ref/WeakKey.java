/*
 * Weak reference meant for use as a map key. Its hash is fixed from the referent's identity at
 * construction, and equality compares referents by identity.
 */
package com.elrinix.biubiu.base.ref;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 一个弱引用的包装类，重写了 equals()：按被引用的对象是否为同一个来比较
 */
public final class WeakKey<T> extends WeakReference<T> {

    private final int hash;

    public WeakKey(T referent) {
        super(referent);
        hash = System.identityHashCode(referent);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Reference) {
            return (get() == ((Reference) obj).get());
        }
        return get() == obj;
    }

    @Override
    public final int hashCode() {
        // Stays the same after the referent is collected, so a stored key stays in the same hash
        // bucket.
        return hash;
    }
}
