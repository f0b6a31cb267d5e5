/*
 * Mutable data for one filter row; both the adapter and the controller flip selected.
 */
package com.elrinix.biubiu.media.video.ui.filter.model;

import com.garbeto.media.constant.FilterType;

public final class FilterItem {
    public FilterType filterType;
    public int iconRes;
    public String name;
    public boolean selected = false;
}
