/*
 * Two load directions, each carrying its lowercase direction string.
 */
package com.elrinix.biubiu.features.base.card.datasource;

public enum  Aspect {
    PRE("pre"),
    NEXT("next");

    public String direction;

    Aspect(String direction) {
        this.direction = direction;
    }
}
