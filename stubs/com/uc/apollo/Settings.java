/*
 * Stand-in for the UC Apollo video player SDK (com.uc.apollo, not served): player options by
 * number. The stand-in player reads none of them; they are kept.
 */
package com.uc.apollo;

import java.util.HashMap;
import java.util.Map;

public class Settings {

    private static final Map<Integer, Boolean> options = new HashMap<>();

    public static synchronized void setOption(int key, boolean value) {
        options.put(key, value);
    }
}
