/*
 * Describes one home tab: a type code that HomeTabPagerAdapter.getItem maps to a fragment, plus
 * its displayed title.
 */
package com.elrinix.biubiu.features.homepage.content;

public final class TabItem {

    public static final int TYPE_BIU_BIU = 1;
    public static final int TYPE_NEW = 2;
    public int type;
    public CharSequence title;

    public TabItem(int type, CharSequence title) {
        this.type = type;
        this.title = title;
    }
}
