/*
 * Holds one mutable Rect, created along with the holder, for reuse.
 */
package com.elrinix.biubiu.features.base.card.video;

import android.graphics.Rect;

/**
 * 辅助用矩形对象
 */

public final class RectHolder {
    public Rect bounds = new Rect();
}
