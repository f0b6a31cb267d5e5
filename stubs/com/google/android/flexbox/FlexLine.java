/*
 * Stand-in for Google's flexbox-layout library (com.google.android.flexbox, not served):
 * one line of items laid out by FlexboxLayoutManager.
 */
package com.google.android.flexbox;

public class FlexLine {
    int firstIndex;
    int itemCount;

    FlexLine(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    /** Adapter position of the first item on this line. */
    public int getFirstIndex() {
        return firstIndex;
    }

    public int getItemCount() {
        return itemCount;
    }
}
