/*
 * Fails fast with an AssertionError carrying the message when a required condition is false.
 */
package com.uc.woodpecker.utils;

public final class Preconditions {

    public static void checkArgument(boolean expression, String msg) {
        if(!expression){
            throw new AssertionError(msg);
        }
    }
}
