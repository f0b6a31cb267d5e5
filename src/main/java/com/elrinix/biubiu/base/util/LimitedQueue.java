/*
 * LinkedList whose add removes from the head until the size fits capacity; with capacity 3, a
 * fourth add evicts the oldest element.
 */
package com.elrinix.biubiu.base.util;

import java.util.LinkedList;

public class LimitedQueue<E> extends LinkedList<E> {
    private int capacity;

    public LimitedQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > capacity) {
            super.remove();
        }
        return true;
    }
}
