package com.elrinix.biubiu.base.menu.item;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Ids of the panel items: 0 save, 1 report, 2 delete, 3 home, 4 edit profile; 100 to 110 are the
 * share targets (see ShareUtils.getShareNameById).
 */
@IntDef({0, 1, 2, 3, 4, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110})
@Retention(RetentionPolicy.SOURCE)
public @interface PanelItemId {
}
