/*
 * Filter presets, each pairing a lookup image path with an int code. fromValue maps a stored code
 * back to its constant.
 */
package com.garbeto.media.constant;

import com.garbeto.media.annotation.GarbeToAPI;

@GarbeToAPI(tips = "refactor !!!!")
public enum FilterType {
    NONE(                            "",     0),
    GIRL(             "lookup/girl.webp",     1),
    LOLITA(         "lookup/lolita.webp",     2),
    JAPAN(           "lookup/japan.webp",     3),
    OLDTIME(       "lookup/oldtime.webp",     4),
    BLUE(             "lookup/blue.webp",     5),
    LIVELY(         "lookup/lively.webp",     6),
    DELICACY(     "lookup/delicacy.webp",     7),
    CITY(             "lookup/city.webp",     8),
    GREY(             "lookup/grey.webp",     9),
    COLORFUL(     "lookup/colorful.webp",     10),
    VIVID(            "lookup/vivid.png",     1000);


    public int         value;
    public String lookupPath;

    private FilterType(String lp, int v) {
        lookupPath = lp;
        value = v;
    }


    /**
     * Linear scan in declaration order that returns the first constant whose value matches.
     * Unknown codes return null: fromValue(1000) gives VIVID, fromValue(11) gives null.
     */
    public static FilterType fromValue (int value) {
        FilterType match = null;
        FilterType type = null;
        FilterType[] types = values();
        int length = types.length;

        for(int i = 0; i < length; ++i) {
            type = types[i];
            if(type.value == value) {
                match = type;
                break;
            }
        }

        return match;
    }
}
