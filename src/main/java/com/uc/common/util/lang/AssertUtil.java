/*
 * Holds a global assertion callback that can be set from anywhere and stays null until assigned.
 */
package com.uc.common.util.lang;

public final class AssertUtil {
    public static interface IAssert {
        public void assertDie(String message);
    }

    public static IAssert assertHandler;

    public AssertUtil() {
        super();
    }
}
