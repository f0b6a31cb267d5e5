/*
 * Stand-in for Google's flexbox-layout library (com.google.android.flexbox, not served):
 * whether FlexboxLayoutManager breaks its items into several lines.
 */
package com.google.android.flexbox;

public interface FlexWrap {
    int NOWRAP = 0;
    int WRAP = 1;
    int WRAP_REVERSE = 2;
}
