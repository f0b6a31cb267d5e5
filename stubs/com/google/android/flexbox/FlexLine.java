/*
 * Stand-in for Google's flexbox-layout library (com.google.android:flexbox, not served): one line
 * of items laid out by FlexboxLayoutManager.
 */
package com.google.android.flexbox;

public class FlexLine {

    int mFirstIndex;
    int mItemCount;
    int mCrossSize;

    FlexLine(int firstIndex) {
        mFirstIndex = firstIndex;
    }

    /** Adapter position of the first item of this line. */
    public int getFirstIndex() {
        return mFirstIndex;
    }
}
